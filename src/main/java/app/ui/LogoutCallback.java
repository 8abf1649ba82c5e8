/*
 * Two account actions of the settings screen share this object. onConfirm signs out of the app
 * itself. onLogoutFinished reports the result of leaving one live platform and updates the saved
 * state and platform rows to match.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garrato.af_pub.activity.LoginActivity;
import com.garrato.af_pub.activity.SettingsActivity;

import app.core3.ActionCallback;
import app.platform.PlatformConfig;

/**
 * Leaving the account (confirm button: the token is dropped and the login page opens alone), and
 * the end of a platform logout.
 */
public final class LogoutCallback implements ActionCallback {
    public final SettingsActivity activity;

    public LogoutCallback(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // apply writes the removal in the background, and the login page starts without waiting
        // for it.
        activity.getSharedPreferences("account_info", Context.MODE_PRIVATE).edit().remove("token").apply();
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TASK removes the settings screen and everything under it, so back cannot lead into
        // the signed-in app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public void onLogoutFinished(String platformKey, boolean success) {
        if (success) {
            // Only success clears the stored login state and refreshes the rows. A failure leaves
            // both untouched and only shows the toast.
            PlatformConfig.saveLoginState(activity, platformKey, false);
            activity.refreshPlatformVisibility();
        }
        Toast.makeText(activity, PlatformConfig.getPlatformName(platformKey) + (success ? "已退出登录" : "退出登录失败"),
                Toast.LENGTH_SHORT).show();
    }
}
