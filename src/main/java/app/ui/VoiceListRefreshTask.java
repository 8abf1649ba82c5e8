package app.ui;

import com.garrato.af_pub.activity.VoiceActivity;

import java.util.ArrayList;

import app.core2.CallbackDispatcher;

/**
 * Shows the cloned voices after the list request: kind 0 when there are none, kind 1 with the
 * parsed voiceItems laid out two per row once the list container has its width.
 */
public final class VoiceListRefreshTask implements Runnable {
    public final CallbackDispatcher callback;
    public final int kind;

    public VoiceListRefreshTask(CallbackDispatcher callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        VoiceActivity activity = (VoiceActivity) callback.payload;
        activity.voiceList = kind == 0 ? new ArrayList() : activity.voiceItems;
        activity.listLayout.removeAllViews();
        activity.updateEmptyState();
        if (kind != 0) {
            activity.listLayout.post(new VoiceTaskRunnable(activity, activity.listLayout, activity.voiceList, true, 0));
        }
    }
}
