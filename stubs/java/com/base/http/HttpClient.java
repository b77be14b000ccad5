// Stand-in for the game SDK's HTTP client library (com.base.http): runs asynchronous calls on its own threads.
package com.base.http;

import com.base.http.call.AsyncCall;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpClient");
        t.setDaemon(true);
        return t;
    });

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void sendAsyncCall(AsyncCall call) {
        executor.execute(call);
    }
}
