/*
 * Shared test helpers. One local API server is started per JVM and its URL goes into the
 * "tomorrow.api.url" system property. A polling wait runs Robolectric's main looper so that queued
 * Retrofit callbacks execute inside the test.
 */
package com.synevo.tomorrow;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;

import server.ApiServer;

/** What the tests share: the API stand-in on 127.0.0.1, and a wait for the app's callbacks. */
public final class Host {

    /** Starts the stand-in once and points the app's base-URL setting at it. */
    public static void startServer() throws IOException {
        // The property doubles as the started flag, so every later call in the same JVM reuses the
        // first server.
        if (System.getProperty("tomorrow.api.url") == null) {
            System.setProperty("tomorrow.api.url", "http://127.0.0.1:" + ApiServer.start(0).getPort() + "/");
        }
    }

    /** Runs the main looper, where Retrofit delivers its callbacks, until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 500 rounds with 20 ms sleeps allow about ten seconds. Idling comes before each check so
        // that pending callbacks run first.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
