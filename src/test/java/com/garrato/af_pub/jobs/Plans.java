package com.garrato.af_pub.jobs;

import java.lang.reflect.Field;

import app.plan.PlanManager;

/** Test setup for the plan store, which the app keeps as a process-wide singleton. */
final class Plans {
    private Plans() {
    }

    /** Forgets the store of an earlier test, whose files belong to another test's app. */
    static void resetStore() throws Exception {
        Field instance = PlanManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
