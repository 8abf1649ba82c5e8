/*
 * Runs against the LoginActivity held in the dispatcher's payload. Variant 0 shows the given
 * string as a toast. Any other variant treats the string as the login response JSON, saves the
 * account and replaces the login screen with HomeActivity.
 */
package app.ui;

import android.content.Intent;
import android.widget.Toast;

import app.core2.CallbackDispatcher;
import app.core3.Logger;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrato.af_pub.activity.HomeActivity;
import com.garrato.af_pub.activity.LoginActivity;

public final class LoginResponseTask implements Runnable {
    public final int variant;
    public final CallbackDispatcher dispatcher;
    public final String str;

    public LoginResponseTask(CallbackDispatcher dispatcher, String str, int variant) {
        this.variant = variant;
        this.dispatcher = dispatcher;
        this.str = str;
    }

    @Override
    public final void run() {
        CallbackDispatcher dispatcher = this.dispatcher;
        String str = this.str;
        switch (this.variant) {
            case 0:
                Toast.makeText((LoginActivity) dispatcher.payload, str, 0).show();
                return;
            default:
                dispatcher.getClass();
                // The payload must be a LoginActivity; any other type fails this cast before the
                // try block, so that failure is not caught here.
                LoginActivity activity = (LoginActivity) dispatcher.payload;
                activity.getClass();
                try {
                    // Requires data.accessToken, an integer data.memberId and data.memberName. A missing
                    // field or a wrong type is caught, shows a toast and leaves the user on the
                    // login screen.
                    JsonObject asJsonObject = JsonParser.parseString(str).getAsJsonObject().getAsJsonObject("data");
                    String asString = asJsonObject.get("accessToken").getAsString();
                    int asInt = asJsonObject.get("memberId").getAsInt();
                    String asString2 = asJsonObject.get("memberName").getAsString();
                    // The account is saved before HomeActivity starts. An exception from saving or
                    // from starting the activity is caught by the same handler and reported as a
                    // parse failure.
                    activity.saveAccount(asString, asInt, asString2);
                    Intent intent = new Intent(activity, HomeActivity.class);
                    intent.addFlags(268468224);
                    activity.startActivity(intent);
                    // finish() closes the login screen so it is not left underneath HomeActivity.
                    activity.finish();
                } catch (Exception e) {
                    Logger.error("LoginActivity", "解析登录响应失败: " + e.getMessage());
                    Toast.makeText(activity, "登录数据解析失败", 0).show();
                }
                return;
        }
    }
}
