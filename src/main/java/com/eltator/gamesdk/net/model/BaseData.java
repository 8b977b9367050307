/*
 * Holds the report server's JSON answer as Gson fills its private fields: the ret code and its
 * message.
 */
package com.eltator.gamesdk.net.model;

/**
 * The report server's answer: ret 1 when it accepts the event.
 */
public class BaseData {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
