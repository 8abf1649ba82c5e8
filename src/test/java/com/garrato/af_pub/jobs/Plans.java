package com.garrato.af_pub.jobs;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.BaseInfoActivity;
import com.garrato.af_pub.plans.PlanDetails;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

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

    /** Adds a plan to the store, as an import does, and returns the id the store gave it. */
    static String add(PlanDetails plan) {
        PlanManager store = PlanManager.getInstance(RuntimeEnvironment.getApplication());
        store.addPlan(plan);
        return store.getPlans()[store.getPlans().length - 1].getId();
    }

    /** Creates a plan under this name on the new-plan screen and returns the id it opens the next screen with. */
    static String created(String name) {
        Context context = RuntimeEnvironment.getApplication();
        BaseInfoActivity create = Robolectric.buildActivity(BaseInfoActivity.class,
                new Intent(context, BaseInfoActivity.class).putExtra("pageType", "create")).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) create.findViewById(R.id.plan_name)).setText(name);
        create.findViewById(R.id.action_confirm_play).performClick();
        return Shadows.shadowOf(create).getNextStartedActivity().getStringExtra("planId");
    }
}
