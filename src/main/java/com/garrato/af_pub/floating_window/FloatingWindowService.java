/*
 * Runs as a foreground service that owns one FloatingWindow and attaches or detaches its root view
 * in response to SHOW and HIDE start intents. onCreate always runs before any command. It posts
 * the ongoing notification, builds the helper and swaps a 1×1 CustomWebView into the helper's top
 * region. onStartCommand uses whether rootView has a parent to decide if a request applies. It
 * schedules a delayed task after each show and clears pending handler work on hide. onDestroy
 * detaches the window the same way HIDE does and drops the notification.
 */
package com.garrato.af_pub.floating_window;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garrato.af_pub.webview.CustomWebView;

import app.ui.TaskRunnable;

import app.control.FloatingWindow;

import androidx.core.app.NotificationCompat;

public class FloatingWindowService extends Service {
    public static final int serviceId;
    static {
        serviceId = 0;
    }
    /**
     * Created in onCreate and set to null in onDestroy; onStartCommand dereferences it directly.
     */
    public FloatingWindow floatingHelper;
    /**
     * Bound to the main looper, so the delayed task runs on the UI thread; HIDE clears everything
     * queued here.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Incremented once for each SHOW that actually attaches the window; nothing in this class
     * resets it.
     */
    public int showCount = 0; // 显示次数计数

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // 创建通知渠道（Android 8.0+ 必须）
        NotificationChannel channel = new NotificationChannel(
                "floating_window_channel",
                "Floating Window Service",
                NotificationManager.IMPORTANCE_DEFAULT
        );
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            // Creating a channel with an id that already exists does not add a second channel, so
            // repeating this on each onCreate adds nothing.
            manager.createNotificationChannel(channel);
        }

        // 构建前台通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "floating_window_channel")
                .setContentTitle("悬浮窗服务").setContentText("悬浮窗正在运行")
                .setSmallIcon(android.R.drawable.ic_menu_info_details);
        // -1 is NotificationCompat.PRIORITY_LOW, which matters only before Android 8.0; from 8.0
        // on, the channel's importance decides.
        builder.setPriority(-1);
        // Passed to startForeground with id 1; a foreground notification id must be non-zero.
        Notification notification = builder.build();
        // 启动前台服务
        startForeground(1, notification);

        // ==============WEB============================
        this.floatingHelper = new FloatingWindow(this, "5002c109-3237-4c42-8af7-0e5f9f2fc63d", null);
        CustomWebView webview = new CustomWebView(this);
        // The WebView starts at 1×1 pixels; the size it ends up with is left to helper.applySize
        // after the swap.
        webview.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
        // 用新的 WebView 替换容器中原有的 WebView
        FloatingWindow helper = this.floatingHelper;
        View oldWebview = helper.embeddedView;
        ViewGroup container = helper.topRegion;
        // Removes any view embedded before, then records the new one in embeddedView so a later
        // swap removes the right view.
        if (oldWebview != null) {
            container.removeView(oldWebview);
        }
        container.addView(webview);
        helper.embeddedView = webview;
        // Sizing runs after the new view is in the container, using the helper's current
        // displaySize.
        helper.applySize(helper.displaySize);
        webview.loadUrl("https://www.baidu.com");

    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (floatingHelper != null) {
            floatingHelper.destroy();
            // The root view is removed only while it still has a parent, because
            // WindowManager.removeView throws IllegalArgumentException for a view it is not
            // showing.
            View floatView = floatingHelper.rootView;
            if (floatView.getParent() != null) {
                floatingHelper.windowManager.removeView(floatView);
            }
            // Cleared so that a repeated pass through onDestroy skips the teardown.
            floatingHelper = null;
        }
        // 停止前台服务
        stopForeground(true);
    }


    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY, a restarted service can receive a null intent, which is ignored here.
        if (intent != null) {
            String action = intent.getAction();
            // A parent on rootView means the window is attached, so a SHOW while shown and a HIDE
            // while hidden are both ignored and repeated taps never add the view twice.
            if ("SHOW".equals(action) && floatingHelper.rootView.getParent() == null) {
                floatingHelper.show2();
                // TaskRunnable receives this service and runs on the main thread 3000 ms after the
                // window appears.
                mainHandler.postDelayed(new TaskRunnable(6, this), 3000);
                showCount++;
            } else if ("HIDE".equals(action) && floatingHelper.rootView.getParent() != null) {
                floatingHelper.destroy();
                View floatView = floatingHelper.rootView;
                if (floatView.getParent() != null) {
                    floatingHelper.windowManager.removeView(floatView);
                }
                // Drops every pending message on mainHandler, including the SHOW task if it has
                // not run yet.
                mainHandler.removeCallbacksAndMessages(null);
            }
        }
        // Asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

}
