// Stand-in for the micro-services client's exception for a call made without a network.
package com.base.microservicesbase.exception;

public class NoNetworkException extends ServiceException {
    public NoNetworkException(String message) {
        super(message);
    }
}
