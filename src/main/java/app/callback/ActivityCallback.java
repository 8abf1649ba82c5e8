/*
 * Serves one Activity in several roles picked by kind: laying the window out behind transparent
 * system bars, handling a JSON reply, logging a failed request, and storing a warning dialog's
 * checkbox choice. onSuccess reads the reply's data member; kind 1 passes it to HomeActivity's
 * update handler, and every other kind stores it as an int in account_info. The two constructors
 * are the same, with the arguments in either order.
 */
package app.callback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import com.garrato.af_pub.activity.HomeActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.core3.HttpUtils;
import app.core3.Logger;
import app.core3.ResponseCallback;
import app.core3.WarningConfirmListener;

/**
 * 0 draws the home screen behind the system bars before API 31; 1 handles the update check
 * reply; 2 stores the account's word quota; 16 remembers "不再提示" of the voice-clone guide.
 */
public final class ActivityCallback implements ResponseCallback, WarningConfirmListener {
    public final int kind;
    public final Activity activity;

    public ActivityCallback(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public ActivityCallback(int kind, Activity activity) {
        this(activity, kind);
    }

    public void enable() {
        Window window = activity.getWindow();
        // These layout flags let content draw under the status and navigation bars while the bars
        // stay visible; the transparent colours below let that content show through.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onSuccess(String body) {
        JsonElement data = HttpUtils.gson.fromJson(body, JsonObject.class).get("data");
        if (kind == 1) {
            // A missing or JSON-null data member becomes a plain null, so the handler never
            // receives a JsonNull.
            HomeActivity.handleUpdateCheckResult((HomeActivity) activity,
                    data == null || data.isJsonNull() ? null : data.getAsJsonObject());
        } else {
            // Every kind other than 1 lands here and reads data as an int, so the reply's data
            // must be a number.
            activity.getSharedPreferences("account_info", Context.MODE_PRIVATE).edit()
                    .putInt("available_quota_font", data.getAsInt()).apply();
        }
    }

    @Override
    public void onFailure(int code, String message) {
        // Kind 1 logs under the home screen's tag and all other kinds under the quota tag.
        Logger.error(kind == 1 ? "HomeActivity" : "AccountWords", "请求失败: " + code + " - " + message);
    }

    @Override
    public void onWarningResult(boolean dontShowAgain) {
        // The checkbox state is written whether true or false, so confirming with the box
        // unchecked also clears an earlier saved choice.
        activity.getSharedPreferences("AudioScriptsPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("dont_show_clone_warning", dontShowAgain).apply();
    }
}
