/*
 * Holds what the tests share around the plug-in: one ReportServer for the whole run, a loop that
 * waits for its answers by idling the main looper, the GDTAction lines captured in Robolectric's
 * log, and a helper that builds TWPayParams.
 */
package com.eltator.logreport.sdk;

import android.os.Looper;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.server.ReportServer;

import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the game's host does around the plug-in, for the start and the tests: the report server it
 * talks to, waiting for the server's answers, and what reached GDTAction.
 */
final class ReportHost {

    /**
     * It is static and kept for the whole run, so the server's memory carries across tests; a test
     * may replace it on the same port.
     */
    static ReportServer server;

    /** Starts the report server once and points BaseService at it, before BaseService is read. */
    static synchronized void startServer() throws IOException {
        if (server == null) {
            // Port 0 lets the system choose a free port, which getUrl then reports.
            server = new ReportServer(0);
            // BaseService reads this property only once, when it loads, so it must be set before
            // any code touches that class.
            System.setProperty("eltator.report.url", server.getUrl());
        }
    }

    /** Idles the main looper, where the answers arrive, until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The wait gives up after ten seconds and reports the log lines seen so far.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; GDTAction got " + gdtCalls());
            }
            Thread.sleep(10);
            // The HTTP thread posts answers to the main looper, and this test runs those queued
            // callbacks only when idle() is called here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static List<String> gdtCalls() {
        // Only the message text is kept, in logging order, so index 0 is always init.
        return ShadowLog.getLogsForTag("GDTAction").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    static TWPayParams payment(String orderId, String productName, float price) {
        TWPayParams params = new TWPayParams();
        params.setOrderID(orderId);
        params.setProductName(productName);
        // The price is taken as a float, for example 6f for a 6-unit item.
        params.setPrice(price);
        return params;
    }
}
