/*
 * Drives the app under Robolectric from its launcher entry: it starts a local StubServer, hands
 * its base URL to the app through the RetryInterceptor system property, and binds a created
 * CoreService so that bindService calls reach it. It then sets up HomeActivity and follows the
 * chain of activities each screen starts. For each screen, show prints the visible texts and tries
 * to render a PNG. The server and the service binding are prepared before any activity is built.
 */
package com.garrato.af_pub.start;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrato.af_pub.activity.HomeActivity;
import com.garrato.af_pub.core.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.net.RetryInterceptor;
import stubs.StubServer;

/**
 * The start command (see README): opens the app from its launcher activity under Robolectric
 * against the stand-in server, follows the screens it opens, and prints each screen's texts. A
 * PNG of each screen goes to target/screens/ where the graphics mode allows. Not a test: surefire's
 * default run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Integer.getInteger falls back to 0 when af_pub.port is unset or not a number, and port 0
        // lets the system pick any free port.
        StubServer server = new StubServer(Integer.getInteger("af_pub.port", 0)).start();
        System.setProperty(RetryInterceptor.SERVER_PROPERTY, server.baseUrl());
        System.out.println("Stand-in server: " + server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        CoreService service = Robolectric.buildService(CoreService.class).create().get();
        // Robolectric's shadow application answers bindService for this component with the binder
        // of the service created here.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CoreService.class), service.onBind(new Intent()));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, HomeActivity.class);
        Activity activity = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // At most three screens are visited; the loop ends early as soon as a screen starts no
        // further activity.
        for (int screen = 1; screen <= 3 && activity != null; screen++) {
            // Twenty rounds of a 25 ms sleep followed by draining the main looper give about half
            // a second for background work to post its results before the texts are read.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            show(screen, activity);
            // Only one intent is taken, the oldest recorded as started; any others this screen
            // started are not followed.
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        server.stop();
    }

    private static void show(int screen, Activity activity) {
        System.out.println("== Screen " + screen + ": " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The view is laid out at a fixed 1080x1920. Any Throwable, such as a graphics mode that
        // cannot render, is printed and does not stop the run.
        try {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot: " + file.getPath());
        } catch (Throwable e) {
            System.out.println("   no screenshot: " + e);
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Non-empty text wins; otherwise a non-empty hint is printed in brackets, so an empty
            // field hinted "Name" prints "   [Name]".
            if (text != null && text.length() > 0) {
                System.out.println("   " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("   [" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
