/*
 * Signs the user in with a username and password and stores the resulting account in the
 * "account_info" preferences. A tap on submit trims both fields and requires a password of at
 * least six characters. It then posts a JSON body to the login endpoint through HttpUtils. On
 * success the callback reads memberId, memberName and accessToken from the response's "data"
 * object, stores them with saveAccount, shows a toast and opens SettingsActivity. On failure the
 * server's message is shown as the password field's error.
 */
package com.garrato.af_pub.activity;

import androidx.core.view.ViewCompat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.garrato.af_pub.R;

import app.playback.BaseActivity;

import java.util.WeakHashMap;

import app.ui.ActivityInsetsHandler;

import app.core3.AppUtils;
import app.core3.HttpUtils;
import app.core3.ResponseCallback;
import app.core3.Logger;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public EditText usernameInput, passwordInput;

    /**
     * Clears the expired flag, then writes the token, member id and name into "account_info", each
     * with its own editor and apply(); apply() writes to memory at once and to disk in the
     * background.
     */
    public final void saveAccount(String token, int memberId, String memberName) {
        AppUtils.setAccountExpired(this, Boolean.FALSE);
        SharedPreferences.Editor editor = getSharedPreferences("account_info", MODE_PRIVATE).edit();
        editor.putString("token", token);
        editor.apply();
        SharedPreferences.Editor editor2 = getSharedPreferences("account_info", MODE_PRIVATE).edit();
        editor2.putInt("member_id", memberId);
        editor2.apply();
        SharedPreferences.Editor editor4 = getSharedPreferences("account_info", MODE_PRIVATE).edit();
        editor4.putString("member_name", memberName);
        editor4.apply();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        View contentView = findViewById(R.id.layout_activity_playback);
        ActivityInsetsHandler insetsHandler = new ActivityInsetsHandler(12);
        ViewCompat.setOnApplyWindowInsetsListener(contentView, insetsHandler);
        usernameInput = findViewById(R.id.field_login_username);
        passwordInput = findViewById(R.id.field_login_password);
        TextView loginButton = findViewById(R.id.button_login_submit);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_login_submit) {
            String username = usernameInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            // Length is checked after trimming, so "  abc12 " counts as 5 characters and is
            // rejected; the username is not validated.
            if (password.length() >= 6) {
                Logger.debug("LoginActivity", "账号：" + username);
                // 准备请求
                JsonObject body = new JsonObject();
                body.addProperty("userName", username);
                body.addProperty("password", password);
                body.addProperty("clientType", 1);
                // 发送请求
                ResponseCallback callback = new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Assumes the response has a "data" object with memberId, memberName and
                        // accessToken; the account is saved before the UI is updated.
                        JsonObject data = HttpUtils.gson.fromJson(response, JsonObject.class).getAsJsonObject("data");
                        int memberId = data.get("memberId").getAsInt();
                        String memberName = data.get("memberName").getAsString();
                        String accessToken = data.get("accessToken").getAsString();
                        saveAccount(accessToken, memberId, memberName);
                        runOnUiThread(() -> {
                            Toast.makeText(LoginActivity.this, memberName + "，登录成功！", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(LoginActivity.this, SettingsActivity.class);
                            startActivity(intent);
                            finish();
                        });
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        runOnUiThread(() -> {
                            // The server's failure message is shown as an error on the password
                            // field, whatever the cause.
                            passwordInput.setError(message);
                        });
                    }
                };
                HttpUtils.postJson("/api/accounts/login", body.toString(), callback);
            } else {
                passwordInput.setError("请输入有效的密码");
            }
        }
    }
}
