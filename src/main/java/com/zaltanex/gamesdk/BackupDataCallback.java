/*
 * Receives backup data as a string, or a failure code with its exception.
 */
package com.zaltanex.gamesdk;

public interface BackupDataCallback {

    void onSuccess(String data);

    void onFailed(int code, Exception e);
}
