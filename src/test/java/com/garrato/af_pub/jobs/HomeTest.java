/*
 * Opens the home screen under Robolectric against a signed-in stub server and checks what it does
 * at start: its two tabs, the requests it sends, the tutorial, update and low-memory dialogs, and
 * the logout that follows an unknown token. The shown helper picks a dialog by its title from
 * Robolectric's shown dialogs, so a test can tell one prompt from another when several are up.
 */
package com.garrato.af_pub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.garrato.af_pub.activity.HomeActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stub.signedIn();
        StartTest.bindLiveService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeShowsBothTabsAsksTheServerAndOffersTheTutorial() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = home.findViewById(2131231395);
        assertEquals(2, tabs.getTabCount());
        assertEquals("方案管理", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("直播场次回顾", String.valueOf(tabs.getTabAt(1).getText()));
        // The test waits until the stub server's request log holds both paths before asserting on
        // it.
        Stub.await(() -> server.requests.contains("/api/app/check-update") && server.requests.contains("/api/accounts/words"));
        assertTrue(server.requests.contains("/api/accounts/words"));
        android.app.Dialog tutorial = ShadowDialog.getLatestDialog();
        TextView title = tutorial.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("新手指引", String.valueOf(title.getText()));
    }

    @Test
    public void aNewerVersionIsOfferedAndWithoutABrowserItsLinkIsCopied() throws Exception {
        // The stub offers version 5, which must appear both in the dialog text and in the file
        // name of the copied link.
        server.latestVersion = 5;
        Robolectric.buildActivity(HomeActivity.class).setup();
        Stub.await(() -> shown("发现新版本") != null);
        androidx.appcompat.app.AlertDialog offer = shown("发现新版本");
        assertEquals("版本 5 已发布", String.valueOf(((TextView) offer.findViewById(android.R.id.message)).getText()));
        offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the positive click's queued work, so the follow-up prompt is on screen when
        // it is looked up by title.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Nothing here opens web links, so the link is offered for copying.
        shown("提示").getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // For latestVersion 5 the copied link is the stub's base URL followed by /files/app-5.apk.
        assertEquals(server.baseUrl() + "/files/app-5.apk", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }

    @Test
    public void aPhoneWithLittleMemoryIsWarnedOnce() {
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        // The 4L makes the product a long, 4294967296 bytes; with int literals, 4 * 1024 * 1024 *
        // 1024 would overflow to 0.
        memory.totalMem = 4L * 1024 * 1024 * 1024;
        Shadows.shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // A static field, so it is set here to give the first build a known value whatever earlier
        // tests in the process left in it.
        HomeActivity.updateChecked = false;
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(shown("手机配置过低") != null);
        shown("手机配置过低").dismiss();
        // A second home screen must not warn again; the dismissed dialog is skipped by shown, so
        // only a new warning would match.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(shown("手机配置过低") == null);
    }

    /** The showing dialog with this title, if any. */
    private static androidx.appcompat.app.AlertDialog shown(String titled) {
        // Returns the first dialog that is still showing and whose alert title equals the given
        // text; dialogs without that title view are skipped, and null means nothing matched.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (dialog.isShowing() && title != null && titled.contentEquals(title.getText())) {
                return (androidx.appcompat.app.AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void anExpiredTokenLogsOut() throws Exception {
        // apply updates the in-memory preferences at once, so the home screen built next already
        // sees the unknown token.
        RuntimeEnvironment.getApplication().getSharedPreferences("account_info", Context.MODE_PRIVATE)
                .edit().putString("token", "unknown-token").apply();
        Robolectric.buildActivity(HomeActivity.class).setup();
        Context context = RuntimeEnvironment.getApplication();
        Stub.await(() -> context.getSharedPreferences("account_info", Context.MODE_PRIVATE).getString("token", null) == null);
        assertEquals(null, context.getSharedPreferences("account_info", Context.MODE_PRIVATE).getString("token", null));
        // Besides clearing the token, the logout marks the account expired; the default false
        // makes this check fail if the key was never written.
        assertTrue(context.getSharedPreferences("account_info", Context.MODE_PRIVATE).getBoolean("is_expired", false));
    }
}
