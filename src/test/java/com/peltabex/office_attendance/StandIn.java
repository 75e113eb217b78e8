package com.peltabex.office_attendance;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the stand-in server in-process on a free port, once, and points the app's settings at it
 * before any app class reads them. Tests call start() in their setup to get it with fresh data.
 */
public final class StandIn {
    private static StandInServer server;

    static {
        start();
    }

    private StandIn() {
    }

    public static synchronized StandInServer start() {
        try {
            if (server == null) {
                server = StandInServer.create(0);
                server.start();
                System.setProperty("api.base.url", server.baseUrl() + "api/");
                System.setProperty("google.api.base.url", server.baseUrl() + "google/");
            }
            server.reset();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, moving its clock on 100 ms a step so that delayed work runs too, until
     * done says so, for at most ten seconds of real time.
     */
    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
