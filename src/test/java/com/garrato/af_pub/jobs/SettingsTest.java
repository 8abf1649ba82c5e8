/*
 * Drives the settings screen under Robolectric against a signed-in StubServer that is started
 * before each test and stopped after it. Each test builds the activity, then polls with
 * Stub.await, which idles the main looper while OkHttp answers arrive, before asserting on views,
 * toasts, preferences or what the server recorded. The log-upload tests first write a log file
 * into the app's external files. They then trigger the upload with two clicks on the version text,
 * 100 ms apart on the shadow clock. Other tests check the help link's intent and the per-platform
 * logout, which must reload its page without touching other platforms' cookies.
 */
package com.garrato.af_pub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.OpenWebPageActivity;
import com.garrato.af_pub.activity.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * A new server for each test from setUp; tests read and change its fields, such as
     * voiceCredits, uploads and tokens, directly.
     */
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Signing in stores a token the server accepts in the account_info preferences, so the
        // screen's requests authenticate; this must happen before any activity is built.
        server = Stub.signedIn();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Stopped after every test, so the next setUp starts from a new server with empty lists.
        server.stop();
    }

    @Test
    public void settingsShowTheAccountTheServerReports() throws Exception {
        // Set before the activity is built, so the screen's first account fetch already reports 42
        // credits.
        server.voiceCredits = 42;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView expiry = settings.findViewById(R.id.expirationDateText);
        // The text fills in only after the server's answer arrives off the main thread; await
        // polls up to 200 times, 25 ms apart (about five seconds), and the assertEquals below
        // reports the actual value if it never matched.
        Stub.await(() -> "2026-01-01".contentEquals(expiry.getText()));
        assertEquals("2026-01-01", String.valueOf(expiry.getText()));
        Stub.await(() -> "42".contentEquals(((TextView) settings.findViewById(R.id.voiceCreditBalanceText)).getText()));
        assertEquals("42", String.valueOf(((TextView) settings.findViewById(R.id.voiceCreditBalanceText)).getText()));
        assertEquals("直播助手 1.0.1", String.valueOf(((TextView) settings.findViewById(R.id.text_version_text)).getText()));
        assertEquals(android.view.View.GONE, settings.findViewById(R.id.llDevTools).getVisibility());
        // With false as the default, this passes only if the screen wrote is_expired as true from
        // the account the server returned.
        assertTrue(context.getSharedPreferences("account_info", Context.MODE_PRIVATE).getBoolean("is_expired", false));
    }

    /**
     * Two clicks on the version text, separated by 100 ms of shadow clock time, which the screen
     * handles as a double tap that uploads the logs.
     */
    private void doubleTapVersion(SettingsActivity settings) {
        TextView version = settings.findViewById(R.id.text_version_text);
        version.performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        version.performClick();
    }

    /** A day's log file, where the app keeps its logs. */
    private void writeLog() throws Exception {
        // The app_logs folder under the external files dir; mkdirs makes sure it exists before the
        // file is opened.
        File logs = context.getExternalFilesDir("app_logs");
        logs.mkdirs();
        // One UTF-8 line is enough to give the upload a file to pack.
        try (FileWriter out = new FileWriter(new File(logs, "2026-12-15.log"), StandardCharsets.UTF_8)) {
            out.write("a log line\n");
        }
    }

    @Test
    public void aDoubleTapUploadsTheLogs() throws Exception {
        writeLog();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        doubleTapVersion(settings);
        Stub.await(() -> "日志文件上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("日志文件上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.uploads.size());
        // Reading the multipart body as ISO-8859-1 maps every byte to one char, so the part's file
        // name logs.zip shows up as plain text.
        assertTrue(new String(server.uploads.get(0), StandardCharsets.ISO_8859_1).contains("logs.zip"));
    }

    @Test
    public void aFailedUploadShowsTheCode() throws Exception {
        writeLog();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Clearing the tokens the server accepts and storing one it never issued makes the upload
        // answer 401, which the toast must show after the failure prefix.
        server.tokens.clear();
        context.getSharedPreferences("account_info", Context.MODE_PRIVATE).edit().putString("token", "stale").apply();
        doubleTapVersion(settings);
        Stub.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("日志文件上传失败"));
        assertEquals("日志文件上传失败：401", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.uploads.size());
    }

    @Test
    public void helpPagesOpenTheirAddress() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btnUsageInstructions).performClick();
        // The usage-instructions button starts OpenWebPageActivity with the address in its pageUrl
        // extra; that same intent then builds the page, whose web view must load that address.
        Intent help = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(OpenWebPageActivity.class.getName(), help.getComponent().getClassName());
        OpenWebPageActivity page = Robolectric.buildActivity(OpenWebPageActivity.class, help).setup().get();
        assertEquals(help.getStringExtra("pageUrl"), page.webView.getUrl());
    }

    @Test
    public void onlyLoggedInPlatformsOfferALogoutWhichLeavesTheOthersSignedIn() throws Exception {
        // Only the first platform is flagged as logged in, so its row and logout button show, the
        // other row stays hidden and the empty-platform hint is gone.
        context.getSharedPreferences("platform_login_info", Context.MODE_PRIVATE).edit().putBoolean("douyin", true).apply();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, settings.douyinLayout.getVisibility());
        assertEquals(android.view.View.GONE, settings.weixinLayout.getVisibility());
        assertEquals(android.view.View.GONE, settings.emptyPlatformHint.getVisibility());
        assertTrue(settings.findViewById(R.id.btnDouyinOut).isShown());
        assertTrue(!settings.findViewById(R.id.btnWeixinOut).isShown());
        com.tencent.smtt.sdk.CookieManager cookies = com.tencent.smtt.sdk.CookieManager.getInstance();
        // A session cookie for the other platform, set before the logout, must still be there
        // afterwards.
        cookies.setCookie("https://channels.weixin.qq.com/platform", "sessionid=wx");
        settings.findViewById(R.id.btnDouyinOut).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The page's state is checked each second on its own thread; the first check clears its session and reloads it.
        android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) ((android.view.ViewGroup)
                dialog.findViewById(R.id.progressBar).getParent()).getChildAt(0)).getChildAt(0);
        // Each round advances the shadow clock by 500 ms, sleeps 25 ms so the checking thread can
        // run, then runs posted main-thread work; 40 rounds allow 20 s of clock time and stop at
        // the first reload.
        for (int i = 0; i < 40 && Shadows.shadowOf(page).getReloadInvocations() == 0; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            Thread.sleep(25);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        assertEquals(1, Shadows.shadowOf(page).getReloadInvocations());
        // The other platforms stay signed in.
        assertEquals("sessionid=wx", cookies.getCookie("https://channels.weixin.qq.com/platform"));
    }
}
