package com.garrato.af_pub.jobs;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.net.RetryInterceptor;
import stubs.StubServer;

/** Starts the stand-in server for a test and points the app at it. */
final class Stub {
    private Stub() {
    }

    static StubServer start() throws Exception {
        StubServer server = new StubServer(0).start();
        System.setProperty(RetryInterceptor.SERVER_PROPERTY, server.baseUrl());
        return server;
    }

    /** Starts the stand-in and signs its account in, as a test's own setup. */
    static StubServer signedIn() throws Exception {
        StubServer server = start();
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("account_info", 0)
                .edit().putString("token", server.signIn()).apply();
        return server;
    }

    /** Runs the main looper until the condition holds, for answers that arrive on OkHttp's threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
