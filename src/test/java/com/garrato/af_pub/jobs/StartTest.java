/*
 * Checks that the home screen, opened with no server and no saved token, sends the user straight
 * to the login screen. bindLiveService runs first, so that when the screen binds CoreService,
 * Robolectric hands it the created service's own binder.
 */
package com.garrato.af_pub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.garrato.af_pub.core.CoreService;

import com.garrato.af_pub.activity.HomeActivity;
import com.garrato.af_pub.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The plan tab binds the live service; give it the service's real binder. */
    static void bindLiveService() {
        Application app = RuntimeEnvironment.getApplication();
        // Only create() is run on the service, which is enough for onBind to return its binder.
        CoreService service = Robolectric.buildService(CoreService.class).create().get();
        // From now on, a bindService call for CoreService's component in this application receives
        // this binder.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CoreService.class), service.onBind(new Intent()));
    }

    @Test
    public void withoutTokenHomeOpensLogin() {
        bindLiveService();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first activity home started; without a token it must be LoginActivity.
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
