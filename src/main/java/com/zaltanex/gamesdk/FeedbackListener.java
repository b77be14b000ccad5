/*
 * Reports a feedback action's outcome: plain success, or failure with its exception.
 */
package com.zaltanex.gamesdk;

public interface FeedbackListener {

    void onSuccess();

    void onFailure(Exception e);
}
