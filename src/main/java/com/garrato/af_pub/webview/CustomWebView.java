package com.garrato.af_pub.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import webview.CustomWebViewClient;

/**
 * The X5 WebView the app drives platform consoles in, with scripts and storage on.
 */
public class CustomWebView extends WebView {
    /**
     * True when X5 fell back to the system WebView.
     */
    public boolean isSystemWebView;

    public CustomWebView(Context context) {
        this(context, null, false);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public CustomWebView(Context context, AttributeSet attrs, boolean privateBrowsing) {
        super(context, attrs, 0, privateBrowsing);
        isSystemWebView = getX5WebViewExtension() == null;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        setWebViewClient(new CustomWebViewClient(this));
    }
}
