/*
 * Receives a request's outcome, either the body of a 200 answer or an error code and message.
 */
package com.eltator.gamesdk.net.http;

/**
 * What TwHttpUtils hands a request's outcome to, on the main thread.
 */
public abstract class CommonCallback {

    /**
     * The body of a 200 answer.
     */
    protected abstract void onResponse(String body);

    /**
     * ret is the HTTP status for a non-200 answer, or -1 when no status was read.
     */
    protected abstract void onError(int ret, String msg);
}
