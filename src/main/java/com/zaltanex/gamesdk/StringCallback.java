/*
 * Receives a server response as text, or an error code and message.
 */
package com.zaltanex.gamesdk;

public interface StringCallback {

    void onSuccess(String response);

    void onFailure(int errorCode, String errorMessage);
}
