/*
 * Checked exception that carries only a message.
 */
package com.zaltanex.gamesdk.common.error;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
