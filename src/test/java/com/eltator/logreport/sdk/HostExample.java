/*
 * Drives GDTLogReporter through a full host session under Robolectric: init, launch, login, a
 * retention extension and two payments. The local ReportServer is started first so BaseService
 * reads its address. The log is sent to stdout, and the run ends once the expected twelve
 * GDTAction lines have appeared.
 */
package com.eltator.logreport.sdk;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: what a game's host code does with the plug-in, run under Robolectric against the
 * report server stand-in. Run it with: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // Robolectric's log goes to stdout, so each GDTAction line shows in the console.
        ShadowLog.stream = System.out;
        // This must run before the reporter first touches BaseService, whose address is fixed when
        // that class loads.
        ReportHost.startServer();

        GDTLogReporter reporter = new GDTLogReporter();
        reporter.initLogReport(RuntimeEnvironment.getApplication());
        reporter.onCreateReport(Robolectric.buildActivity(Activity.class).setup().get(), null);
        reporter.onLoginReport("player1", "10001");
        reporter.onExtension(new JSONObject().put("ext_type", "retained_ext").put("uname", "player1"));
        reporter.onPayReport(ReportHost.payment("order-1", "60 gems", 6f), "wxpay", true);
        reporter.onPayReport(ReportHost.payment("order-2", "300 gems", 30f), "wxpay", true);

        // init, START_APP, REGISTER, START_APP, five for the first order, three for the second
        ReportHost.await(() -> ReportHost.gdtCalls().size() >= 12);
    }
}
