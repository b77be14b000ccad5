/*
 * fail always throws IllegalArgumentException with the given message and never returns.
 */
package com.zaltanex.gamesdk.common.error;

public class ArgumentChecker {

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
