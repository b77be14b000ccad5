// Stand-in for the game SDK's HTTP client library (com.base.http): the answer of an asynchronous call.
package com.base.http;

import com.base.http.response.Response;

public interface HttpCallback {

    void onComplete(Response response);

    void onError(Exception e);
}
