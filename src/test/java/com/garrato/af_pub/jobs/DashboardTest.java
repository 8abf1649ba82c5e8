/*
 * Drives the plan dashboard under Robolectric with a signed-in stub server: setUp stores one plan
 * and opens the dashboard on it, and each test clicks a control and then checks the text shown,
 * the dialog that appears, or the activity or service intent Robolectric records. The last test
 * walks the whole run cycle: the handler starts CoreService for the plan, a plan_activated
 * broadcast turns the button to its stop label, a click sends ACTION_STOP, and a plan_stopped
 * broadcast turns it back.
 */
package com.garrato.af_pub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garrato.af_pub.activity.ExecutePlanActivity;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.plans.PlanDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.ui.PlanActionHandler;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Stopped in tearDown, which JUnit runs even when an assertion fails, so no test leaves its
     * stub server running.
     */
    private StubServer server;
    private Context context;
    private ExecutePlanActivity dashboard;
    /**
     * Id that Plans.add returned for the plan stored in setUp; the activity and service intents
     * the dashboard starts are expected to carry it back.
     */
    private String planId;

    @Before
    public void setUp() throws Exception {
        Plans.resetStore();
        server = Stub.signedIn();
        context = RuntimeEnvironment.getApplication();
        planId = Plans.add(new PlanDetails("x", "开播方案", "douyin"));
        // The dashboard is opened on the stored plan through the planId extra, the same key the
        // overview screen's intent is checked for below.
        Intent intent = new Intent(context, ExecutePlanActivity.class).putExtra("planId", planId).putExtra("activePlanID", "");
        dashboard = Robolectric.buildActivity(ExecutePlanActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theDashboardShowsThePlanAndOpensItsPages() {
        // The plan name given in setUp, shown after a label prefix; the view is looked up by its
        // raw resource id.
        assertEquals("名称：开播方案", String.valueOf(((TextView) dashboard.findViewById(2131231461)).getText()));
        assertEquals(View.VISIBLE, dashboard.loginWarning.getVisibility());
        assertEquals("运行", String.valueOf(dashboard.actionButton.getText()));
        // Robolectric records the started activity instead of launching it, so the test reads the
        // intent from the activity's shadow.
        dashboard.findViewById(2131231305).performClick();
        Intent next = Shadows.shadowOf(dashboard).getNextStartedActivity();
        assertEquals(OverviewScriptsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(planId, next.getStringExtra("planId"));
    }

    @Test
    public void theLoginButtonOpensThePlatformsLoginDialog() {
        dashboard.loginWarning.performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertEquals("https://buyin.jinritemai.com/dashboard/live/control",
                ((com.garrato.af_pub.webview.CustomWebView) login.findViewById(com.garrato.af_pub.R.id.wbWebView)).getUrl());
    }

    @Test
    public void startingLiveIsRefusedForTheExpiredAccount() throws Exception {
        // The refusal arrives as a dialog some time after the click, so Stub.await is given the
        // message text that the assertion below then checks.
        dashboard.actionButton.performClick();
        Stub.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && "账号已过期，请续费后再开播".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
        assertEquals("账号已过期，请续费后再开播",
                String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
        // No service intent may be recorded, so a refused launch must not start CoreService.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void cancelOnAMissingPermissionStopsTheLaunch() {
        // Behind the expiry check (the test's own setup: a renewed account), the overlay permission is missing.
        context.getSharedPreferences("account_info", 0).edit().putBoolean("is_expired", false).commit();
        // The confirm task is run directly to put the missing-permission dialog on screen with the
        // plan handler behind it.
        new app.ui.ConfirmDialogTask(5, 0, dashboard, "浮窗权限未开启", "请开启浮窗权限", new PlanActionHandler(dashboard, 0)).run();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work queued by the negative click before checking that neither a service nor an
        // activity was started.
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertNull(Shadows.shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void behindTheChecksThePlanHandlerStartsAndTheDashboardStopsTheService() {
        // The test's own setup: the launch checks are not passed, the handler is called directly.
        new PlanActionHandler(dashboard, 0).handleResult(true);
        // getNextStartedService removes the intent it returns, so the later call after the stop
        // click sees only the ACTION_STOP intent.
        Intent start = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CoreService.class.getName(), start.getComponent().getClassName());
        assertEquals(planId, start.getStringExtra("plan_id"));
        context.sendBroadcast(new Intent("com.garrato.af_pub.plan_activated").putExtra("plan_id", planId));
        // Broadcasts reach their receivers through the main looper, so it is idled before the
        // button text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("停止", String.valueOf(dashboard.actionButton.getText()));
        dashboard.actionButton.performClick();
        Intent stop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("ACTION_STOP", stop.getAction());
        context.sendBroadcast(new Intent("com.garrato.af_pub.plan_stopped"));
        ShadowLooper.idleMainLooper();
        assertEquals("运行", String.valueOf(dashboard.actionButton.getText()));
    }
}
