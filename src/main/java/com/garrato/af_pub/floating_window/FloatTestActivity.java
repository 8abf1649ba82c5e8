/*
 * Hosts a page with an embedded WebView and two buttons wired to OverlayToggleListener, and
 * restarts the overlay flow when the user comes back from the overlay-permission screen. onCreate
 * runs in a fixed order: window styling first, then layout inflation, then inset, WebView and
 * button setup. onActivityResult reacts only to request code 1234. When overlay drawing is
 * allowed, it sends the SHOW action to FloatingWindowService, which attaches the window only if it
 * is not already attached.
 */
package com.garrato.af_pub.floating_window;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.A_2;
import androidx.activity.l_2;
import androidx.activity.m_2;
import androidx.activity.n_2;
import androidx.activity.o_2;
import androidx.activity.z_2;

import app.check.NullChecks;
import app.compat.ViewInsets;
import app.function.UnaryFunction;
import app.playback.BaseActivity;
import app.playback.state.DispatcherAdapter;
import app.control.OverlayToggleListener;

import com.garrato.af_pub.R;

public class FloatTestActivity extends BaseActivity {
    /**
     * Assigned in the static block rather than at the declaration, so it is not a compile-time
     * constant and is not inlined into other classes.
     */
    public static final int defaultFlag;
    static {
        defaultFlag = 0;
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        // Calling super first lets the activity's result dispatch run before the request-code
        // check.
        super.onActivityResult(i, i2, intent);
        // 检查请求码
        if (i == 1234) {
            // 检查是否成功获取了权限
            if (Settings.canDrawOverlays(this)) {
                // 权限已获取，启动服务或直接显示悬浮窗
                Intent serviceIntent = new Intent(this, FloatingWindowService.class);
                // This action must match the exact string FloatingWindowService.onStartCommand
                // compares against; any other string makes that call do nothing.
                serviceIntent.setAction("SHOW");
                // If the service is already running, only its onStartCommand runs again; onCreate
                // runs only on the first start.
                startService(serviceIntent);
            } else {
                // 权限获取失败，提示用户
                Toast.makeText(this, "请授予悬浮窗权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // 根据 Resources 判断是否为深色模式
        UnaryFunction t = z_2.a;
        // Both styles share the function t, which is also applied directly to the decor view's
        // Resources below.
        A_2 darkStyle = new A_2(Color.TRANSPARENT, Color.TRANSPARENT, t);
        A_2 lightStyle = new A_2(l_2.a, l_2.b, t);
        // 获取 DecorView
        View view = getWindow().getDecorView();

        NullChecks.checkNotNullExpression(view, "window.decorView");
        // 获取 Resources 对象
        Resources resources2 = view.getResources();
        NullChecks.checkNotNullExpression(resources2, "view.resources");
        // invoke returns an untyped result that is cast and unboxed here, so t must yield a
        // non-null Boolean for Resources input.
        boolean booleanValue = (Boolean) t.invoke(resources2);
        Resources resources3 = view.getResources();
        NullChecks.checkNotNullExpression(resources3, "view.resources");
        // Computed the same way as booleanValue from the same Resources, so both flags hold the
        // same value when passed to p3.a.
        boolean booleanValue2 = (Boolean) t.invoke(resources3);
        // API 29 and above get n_2 and older releases get m_2; both are called with identical
        // arguments, so only the implementation varies by SDK level.
        o_2 p3 = Build.VERSION.SDK_INT >= 29 ? new n_2() : new m_2();
        Window window = getWindow();
        NullChecks.checkNotNullExpression(window, "window");
        // Runs before setContentView, so it works on the window and decor view before any layout
        // exists.
        p3.a(darkStyle, lightStyle, window, view, booleanValue, booleanValue2);
        setContentView(R.layout.activity_floatingwindow);
        // 边缘到边缘布局
        View mainView = findViewById(R.id.main_content);
        // Must follow setContentView, because main_content only exists once
        // activity_floatingwindow is inflated.
        ViewInsets.setOnApplyWindowInsetsListener(mainView, new DispatcherAdapter(17));

        // 初始化 WebView
        WebView webView = findViewById(R.id.webview);
        // Every setting below is applied before loadUrl, so the first request already uses them,
        // including the replaced user agent.
        WebSettings settings = webView.getSettings();
        // 启用 JavaScript（必须）
        settings.setJavaScriptEnabled(true);
        // 设置请求用户代理为 PC 端
        String originalUA = settings.getUserAgentString(); // 获取原生 UA
        // 修改为 PC 端 UA（示例：Windows Chrome）
        String PC_USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/114.0.0.0 Safari/537.36";
        // The fixed desktop string replaces the device default for every request this WebView
        // makes, so pages see a desktop browser identity.
        settings.setUserAgentString(PC_USER_AGENT);
        // 启用缩放功能
        settings.setSupportZoom(true);
        // 显示缩放控件
        settings.setBuiltInZoomControls(true);
        // 隐藏缩放按钮（仅支持手势缩放）
        settings.setDisplayZoomControls(false);
        // 不使用宽视图
        settings.setUseWideViewPort(false);
        // 不以概览模式加载页面
        settings.setLoadWithOverviewMode(false);
        // 启用本地存储
        settings.setDomStorageEnabled(true);

        // 加载抖音主页
        webView.loadUrl("https://www.douyin.com/user/self?from_tab_name=main&is_from_mobile_home=1&showTab=post");
        // 设置显示悬浮窗按钮的点击事件
        View showFloatingWindowButton = findViewById(R.id.btn_show_floating_window);
        // The show button passes mode 0 and the hide button mode 1; both listeners receive this
        // activity.
        showFloatingWindowButton.setOnClickListener(new OverlayToggleListener(this, 0));

        // 设置隐藏悬浮窗按钮的点击事件
        View hideFloatingWindowButton = findViewById(R.id.btn_hide_floating_window);
        hideFloatingWindowButton.setOnClickListener(new OverlayToggleListener(this, 1));
    }
}
