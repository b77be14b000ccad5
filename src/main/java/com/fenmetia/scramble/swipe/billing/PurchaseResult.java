/*
 * Wraps one response code so callers can test success by the code and show the message.
 */
package com.fenmetia.scramble.swipe.billing;

/**
 * The outcome of a billing step: the store's response code (0 is success, negative codes are the client's own
 * failures) and a message that tells of it.
 */
public class PurchaseResult {
    int response;
    String message;

    public PurchaseResult(int response, String message) {
        this.response = response;
        // The code is appended to the message: for example, (-1005, "User canceled.") gives "User
        // canceled. (response: -1005)".
        this.message = message + " (response: " + response + ")";
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
