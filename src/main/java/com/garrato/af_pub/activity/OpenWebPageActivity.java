/*
 * Shows a web page in a CustomWebView with a header title, both taken from the "pageUrl" and
 * "pageTitle" intent extras. onCreate also registers a back-press callback with the activity's
 * dispatcher and wires the header back button.
 */
package com.garrato.af_pub.activity;

import androidx.core.view.ViewCompat;

import app.click.ClickCallback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.A_2;

import com.garrato.af_pub.R;
import com.garrato.af_pub.webview.CustomWebView;

import app.playback.BaseActivity;

import java.util.WeakHashMap;

import app.ui.ActivityInsetsHandler;

public class OpenWebPageActivity extends BaseActivity {

    public CustomWebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_open_web_page);
        // 自动适应通知栏的安全区域
        View contentView = findViewById(R.id.layout_activity_playback);
        ActivityInsetsHandler insetsHandler = new ActivityInsetsHandler(14);
        ViewCompat.setOnApplyWindowInsetsListener(contentView, insetsHandler);
        // 注册返回键回调
        getOnBackPressedDispatcher().addCallback(this, new A_2(this, 1));
        // 关联视图
        TextView pageTitle = findViewById(R.id.field_activity_header_title);
        findViewById(R.id.button_activity_back).setOnClickListener(new ClickCallback(9, this));
        webView = findViewById(R.id.webview_ask_question);
        // 获取上一页面传入的数据
        Intent intent = getIntent();
        // The extras are read without checks, so a missing title or URL reaches setText and
        // loadUrl as null.
        if (intent != null) {
            String pageUrl = intent.getStringExtra("pageUrl");
            String title = intent.getStringExtra("pageTitle");
            pageTitle.setText(title);
            webView.loadUrl(pageUrl);
        }
    }
}
