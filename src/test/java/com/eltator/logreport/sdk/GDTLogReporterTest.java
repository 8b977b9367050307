/*
 * Runs GDTLogReporter under Robolectric against a local ReportServer and checks the GDTAction log
 * lines its calls produce. setUp starts the shared server once and initialises a fresh reporter,
 * so each test's log opens with the init line, which callsAfterInit drops. Reports go out as posts
 * whose answers come back on the main looper, so each test waits with await for an expected number
 * of log lines before asserting.
 */
package com.eltator.logreport.sdk;

import android.app.Activity;
import android.app.Application;

import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.server.ReportServer;
import com.eltator.gamesdk.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

import static com.eltator.logreport.sdk.ReportHost.await;
import static com.eltator.logreport.sdk.ReportHost.gdtCalls;
import static com.eltator.logreport.sdk.ReportHost.payment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The plug-in as a game's host joins it, against the report server stand-in; each test checks
 * what reached GDTAction. The server keeps its state for the whole run, so each test has its own
 * unames and orders.
 */
@RunWith(RobolectricTestRunner.class)
public class GDTLogReporterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final GDTLogReporter reporter = new GDTLogReporter();

    @Before
    public void setUp() throws Exception {
        // The server has to exist before the reporter first reads BaseService, and startServer
        // does nothing after the first test.
        ReportHost.startServer();
        reporter.initLogReport(app);
    }

    private void launch() {
        reporter.onCreateReport(Robolectric.buildActivity(Activity.class).setup().get(), null);
    }

    /**
     * Drops the init line, so index 0 is the first action, for example START_APP after a launch.
     */
    private List<String> callsAfterInit() {
        List<String> calls = gdtCalls();
        return calls.subList(1, calls.size());
    }

    private static long count(List<String> calls, String prefix) {
        return calls.stream().filter(call -> call.startsWith(prefix)).count();
    }

    @Test
    public void initHandsTheHostsMetaDataToGdt() {
        // With nothing but init called, the log holds exactly one line, carrying the action set
        // id, secret key and channel.
        assertEquals(Arrays.asList("init host-action-set, host-secret-key, site-1001"), gdtCalls());
    }

    @Test
    public void firstLaunchLogsActivation() throws Exception {
        launch();
        // A count of 2 means init plus one action; the launch's answer must arrive before
        // START_APP is logged.
        await(() -> gdtCalls().size() == 2);
        assertEquals(Arrays.asList("logAction START_APP {\"audience_type\":0}"), callsAfterInit());
    }

    @Test
    public void loginLogsRegister() throws Exception {
        reporter.onLoginReport("login-user", "1");
        await(() -> gdtCalls().size() == 2);
        // registeration_time depends on the clock, so it is matched as any fourteen digits.
        assertTrue(callsAfterInit().get(0),
                callsAfterInit().get(0).matches("logAction REGISTER \\{\"uname\":\"login-user\",\"registeration_time\":\\d{14}}"));
    }

    @Test
    public void retainedExtensionLogsNextDayStay() throws Exception {
        reporter.onLoginReport("retained-user", "2");
        reporter.onExtension(new JSONObject().put("ext_type", "retained_ext").put("uname", "retained-user"));
        await(() -> gdtCalls().size() == 3);
        // The login's REGISTER comes first, so the stay report is the second action.
        assertEquals("logAction START_APP {\"length_of_stay\":1}", callsAfterInit().get(1));
    }

    @Test
    public void paymentLogsPurchaseOrderCartAndApply() throws Exception {
        reporter.onLoginReport("pay-user", "3");
        reporter.onPayReport(payment("pay-1", "60 gems", 6f), "wxpay", true);
        // 7 is init, REGISTER and five payment actions.
        await(() -> gdtCalls().size() == 7);
        // subList(1, 6) skips REGISTER. Money values are in hundredths, so a price of 6 shows as
        // 600, while ADD_TO_CART and the two counters carry 1.
        assertEquals(Arrays.asList(
                "logAction PURCHASE {\"orderID\":\"pay-1\",\"name\":\"60 gems\",\"value\":600}",
                "logAction COMPLETE_ORDER {\"orderID\":\"pay-1\",\"name\":\"60 gems\",\"value\":600}",
                "logAction ADD_TO_CART {\"orderID\":\"pay-1\",\"name\":\"60 gems\",\"value\":1}",
                "logAction APPLY {\"value\":1}",
                "logAction REG_PAY_NUM {\"value\":1}"), callsAfterInit().subList(1, 6));
    }

    @Test
    public void activationIsPostedUntilTheServerAcceptsIt() throws Exception {
        // The port is kept so that a new server can take the address BaseService has already
        // fixed.
        int port = new URL(BaseService.TOUTIAO_UP_DATE).getPort();
        // With the server down, the install post fails and the launch still logs a plain
        // START_APP.
        ReportHost.server.stop();
        launch();
        await(() -> gdtCalls().size() == 2);
        // A failed post leaves the "install" flag unset, so the next launch posts again.
        assertEquals("", SPUtils.get(app, "install", ""));

        // The new server starts with empty memory and so accepts this device's install once.
        ReportHost.server = new ReportServer(port);
        launch();
        await(() -> gdtCalls().size() == 3);
        // Accepted now: a later launch posts nothing and logs START_APP at once.
        launch();
        assertEquals(Arrays.asList("logAction START_APP", "logAction START_APP {\"audience_type\":0}",
                "logAction START_APP"), callsAfterInit());

        // The server rejects a device it has seen: the flag stays unset.
        SPUtils.put(app, "install", "");
        // Clearing the flag makes this launch post install again. The server has already seen it
        // and answers ret 0, so only a plain START_APP is logged.
        launch();
        await(() -> gdtCalls().size() == 5);
        assertEquals("logAction START_APP", callsAfterInit().get(3));
        assertEquals("", SPUtils.get(app, "install", ""));
    }

    @Test
    public void repeatedLoginLogsNoSecondRegister() throws Exception {
        reporter.onLoginReport("repeat-user", "4");
        reporter.onLoginReport("repeat-user", "4");
        reporter.onLoginReport("other-user", "5");
        // Posts run in order, so once other-user's REGISTER appears, the answer to repeat-user's
        // second login has already been handled.
        await(() -> count(gdtCalls(), "logAction REGISTER {\"uname\":\"other-user\"") == 1);
        // Two REGISTER lines means one per distinct user: the repeated login logged nothing.
        assertEquals(2, count(gdtCalls(), "logAction REGISTER"));
    }

    @Test
    public void extensionWithoutTypeReportsNothing() throws Exception {
        reporter.onLoginReport("plain-ext-user", "6");
        reporter.onExtension(new JSONObject().put("uname", "plain-ext-user"));
        // Posts go out one at a time, so a retention post would be answered before this login.
        reporter.onLoginReport("plain-ext-later", "7");
        // Both logins' REGISTER lines show that every post up to the second login has been
        // answered.
        await(() -> count(gdtCalls(), "logAction REGISTER") == 2);
        assertEquals(0, count(gdtCalls(), "logAction START_APP"));
    }

    @Test
    public void laterPaymentsCarryTheServersTotalAndFailedOnesPostNothing() throws Exception {
        reporter.onLoginReport("total-user", "8");
        reporter.onPayReport(payment("total-1", "60 gems", 6f), "wxpay", true);
        // The failed payment of 50 must post nothing, or the total-user sum would include it.
        reporter.onPayReport(payment("total-failed", "gems", 50f), "wxpay", false);
        reporter.onPayReport(payment("total-2", "30 gems", 3f), "wxpay", true);
        // ADD_TO_CART appears once per successful order, so a count of 2 means both are done.
        await(() -> count(gdtCalls(), "logAction ADD_TO_CART") == 2);
        List<String> calls = callsAfterInit();
        // Index 6 follows REGISTER and the first order's five actions. PURCHASE carries the
        // server's running total for the uname, 6 + 3 = 9, shown as 900.
        assertEquals("logAction PURCHASE {\"orderID\":\"total-2\",\"name\":\"30 gems\",\"value\":900}", calls.get(6));
        // COMPLETE_ORDER carries only this order's price, 3, shown as 300.
        assertEquals("logAction COMPLETE_ORDER {\"orderID\":\"total-2\",\"name\":\"30 gems\",\"value\":300}", calls.get(7));
        assertEquals(0, count(calls, "logAction PURCHASE {\"orderID\":\"total-failed\""));
    }
}
