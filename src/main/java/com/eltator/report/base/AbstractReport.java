/*
 * Defines the calls a report plug-in receives: init with the Application, activity creation,
 * login, payment with its channel and success flag, and free-form extension data.
 */
package com.eltator.report.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.eltator.game.sdk.TWPayParams;

import org.json.JSONObject;

/**
 * The base of a log-report plug-in: the game's host code calls this lifecycle.
 */
public abstract class AbstractReport {

    public abstract void initLogReport(Application context);

    public abstract void onCreateReport(Activity context, Bundle savedInstanceState);

    public abstract void onLoginReport(String uname, String userid);

    /**
     * The default only logs the data under the "eltator" tag, so a plug-in must override this to
     * act on it.
     */
    public void onExtension(JSONObject extraData) {
        Log.i("eltator", "LogReportSDK onExtension: " + extraData);
    }

    public abstract void onPayReport(TWPayParams mPayParams, String payChannel, boolean is_success);
}
