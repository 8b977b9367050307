/*
 * Parses a 200 answer's body with Gson into the class the subclass names, then passes the result
 * to onNext, or turns a parse failure into onError with code -1.
 */
package com.eltator.gamesdk.net.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Turns the server's JSON into T and hands it to onNext (null for an empty body).
 */
public abstract class Callback<T> extends CommonCallback {

    private static final Gson GSON = new Gson();
    private final Class<T> clazz;

    public Callback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    protected void onResponse(String body) {
        T data;
        try {
            // Gson returns null for an empty body instead of throwing, so onNext must accept null.
            data = GSON.fromJson(body, clazz);
        } catch (JsonParseException e) {
            // The -1 matches the code TwHttpUtils uses for transport failures, so handlers can't
            // tell the two apart by ret.
            onError(-1, "bad answer: " + e.getMessage());
            return;
        }
        onNext(data);
    }

    protected abstract void onNext(T t);
}
