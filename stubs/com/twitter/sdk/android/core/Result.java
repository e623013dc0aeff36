// Stand-in for Twitter Kit (a sign-in service, not available here): the data of a successful request.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
