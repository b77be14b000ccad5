// Stand-in for the game SDK's HTTP client library (com.base.http): request methods.
package com.base.http;

public enum HttpMethod {
    GET, POST
}
