// Stand-in for the A/B test client's exception: a request that could not be started.
package com.cpcphone.abtestcenter.exception;

public class AbtestException extends Exception {
    public AbtestException(String message, Throwable cause) {
        super(message, cause);
    }
}
