// Stand-in for the game SDK's HTTP client library (com.base.http): a request and the callback that gets its answer.
package com.base.http.call;

import com.base.http.HttpCallback;
import com.base.http.request.Request;

import java.io.IOException;

public class AsyncCall implements Runnable {

    private final Request request;
    private final HttpCallback callback;

    public AsyncCall(Request request, HttpCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            callback.onComplete(request.execute());
        } catch (IOException e) {
            callback.onError(e);
        }
    }
}
