// Stand-in for the micro-services client's answer callback.
package com.base.microservicesbase;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
