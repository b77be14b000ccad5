// Stand-in for the micro-services client's exception for a service that failed to answer.
package com.base.microservicesbase.exception;

public class ProcessException extends ServiceException {
    public ProcessException(String message) {
        super(message);
    }
}
