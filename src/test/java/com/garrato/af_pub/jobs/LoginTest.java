/*
 * Drives the login screen under Robolectric against a stub server. Each test types a user name and
 * password into the two fields, clicks submit, and then checks two things: what landed in the
 * "account_info" preferences and what is in the server's token map. tearDown stops the server that
 * setUp started, and setUp starts it before the activity is built.
 */
package com.garrato.af_pub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StubServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Stub.start();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills both fields and clicks submit. Every check on errors or stored values is made after
     * this returns.
     */
    private void submit(String user, String password) {
        ((EditText) activity.findViewById(R.id.field_login_username)).setText(user);
        ((EditText) activity.findViewById(R.id.field_login_password)).setText(password);
        activity.findViewById(R.id.button_login_submit).performClick();
    }

    private SharedPreferences account() {
        // The preferences file the screen writes a successful sign-in to. The tests read
        // member_name, member_id and token from it.
        return activity.getSharedPreferences("account_info", Context.MODE_PRIVATE);
    }

    @Test
    public void signInSavesTheAccountAndMovesOn() throws Exception {
        submit(StubServer.USER, StubServer.PASSWORD);
        // The test waits until the activity has started its next screen, and only then reads the
        // stored account.
        Stub.await(() -> Shadows.shadowOf(activity).getNextStartedActivity() != null);
        assertEquals(StubServer.USER, account().getString("member_name", null));
        assertEquals(1, account().getInt("member_id", 0));
        // Exactly one token was issued, and the value stored under "token" must be that token's
        // key in the server's map.
        assertEquals(1, server.tokens.size());
        assertEquals(server.tokens.keySet().iterator().next(), account().getString("token", null));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        EditText password = activity.findViewById(R.id.field_login_password);
        submit(StubServer.USER, "wrong-password");
        // Waits for the password field to show an error, which here carries the server's refusal
        // text.
        Stub.await(() -> password.getError() != null);
        assertEquals("账号或密码错误", String.valueOf(password.getError()));
        // A refused sign-in leaves no token in the preferences.
        assertNull(account().getString("token", null));
    }

    @Test
    public void shortPasswordIsRefusedWithoutAsking() {
        // A five-character password gets a local error on the field. The server's token map stays
        // empty, so no sign-in completed.
        submit(StubServer.USER, "12345");
        assertEquals("请输入有效的密码", String.valueOf(((EditText) activity.findViewById(R.id.field_login_password)).getError()));
        assertEquals(0, server.tokens.size());
    }
}
