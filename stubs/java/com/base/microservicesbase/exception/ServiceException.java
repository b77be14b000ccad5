// Stand-in for the micro-services client's base exception: a service call that could not be made.
package com.base.microservicesbase.exception;

public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
