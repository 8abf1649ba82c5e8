/*
 * Runs as an accessibility service that, while the hard_key_mute_enabled preference is on,
 * consumes both volume keys. It turns each key release into an in-process local broadcast.
 * Accessibility events themselves are ignored. onServiceConnected turns on key filtering, and
 * without it onKeyEvent is never invoked.
 */
package com.garrato.af_pub.floating_window;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core3.Logger;

public class VolumeKeyService extends AccessibilityService {

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
        // 不处理其他事件
    }

    @Override
    public final void onInterrupt() {
        Logger.debug("VolumeKeyService", "AccessibilityService Interrupted.");
    }

    @Override
    public final boolean onKeyEvent(KeyEvent event) {
        // The preference is read on every key event, so toggling it takes effect on the next press
        // without reconnecting the service.
        SharedPreferences prefs = getSharedPreferences("common_settings", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("hard_key_mute_enabled", false)){
            return super.onKeyEvent(event);
        }
        int keyCode = event.getKeyCode();
        // While the setting is enabled, both down and up events are consumed, so the system volume
        // does not change. Only ACTION_UP broadcasts, which gives one broadcast per press.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // 硬按键抬起，发送自定义广播
                Intent intent = new Intent("com.your.package.name.ACTION_VOLUME_KEY_EVENT");
                // LocalBroadcastManager delivers only to receivers registered with it inside this
                // app process.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            // 拦截事件：返回 true（不再传递给系统）
            return true;
        }
        // Keys other than the two volume keys go to the default handling unchanged.
        return super.onKeyEvent(event);
    }

    @Override
    public final void onServiceConnected() {
        super.onServiceConnected();
        // 配置服务：监听按键事件
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_VIEW_CLICKED; // 事件类型（必填）
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        // Without FLAG_REQUEST_FILTER_KEY_EVENTS, the system does not route key events to
        // onKeyEvent.
        info.flags = AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS; // 启用按键过滤
        // setServiceInfo replaces the service's current configuration with this object.
        setServiceInfo(info);
    }
}
