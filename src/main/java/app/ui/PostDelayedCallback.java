/*
 * Turns a confirm action into deferred work for the after-sale scripts activity; only the
 * runnable's second argument varies by mode.
 */
package app.ui;

import app.core3.ActionCallback;

import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;

/**
 * Each mode posts a DelayedRunnable to the main handler after 200 ms.
 */
public final class PostDelayedCallback implements ActionCallback {
    /**
     * The activity whose mainHandler receives the post; it is held until the callback fires.
     */
    public final AiAfterSaleScriptsActivity activity;
    public final int mode;

    public PostDelayedCallback(AiAfterSaleScriptsActivity activity, int type) {
        this.mode = type;
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        AiAfterSaleScriptsActivity activity = this.activity;
        switch (mode) {
            case 0:
                // Mode 0 is the only one that passes 1; modes 1, 2 and every other value pass 2,
                // so their branches behave identically.
                activity.mainHandler.postDelayed(new DelayedRunnable(activity, 1), 200L);
                break;
            case 1:
                activity.mainHandler.postDelayed(new DelayedRunnable(activity, 2), 200L);
                break;
            case 2:
                activity.mainHandler.postDelayed(new DelayedRunnable(activity, 2), 200L);
                break;
            default:
                activity.mainHandler.postDelayed(new DelayedRunnable(activity, 2), 200L);
                break;
        }
    }
}
