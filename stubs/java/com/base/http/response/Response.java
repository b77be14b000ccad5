// Stand-in for the game SDK's HTTP client library (com.base.http): an HTTP answer, body read in full.
package com.base.http.response;

public class Response {

    private final int code;
    private final String message;
    private final String body;

    public Response(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getBody() {
        return body;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    @Override
    public String toString() {
        return code + " " + message + " " + body;
    }
}
