// Stand-in for the micro-services client's exception for a malformed configuration request.
package com.base.microservicesbase.exception;

public class ConfigRequestException extends ServiceException {
    public ConfigRequestException(String message) {
        super(message);
    }
}
