package app.ui;

import android.app.Activity;

import app.core3.AppUtils;

public final class ConfirmDialogTask implements Runnable {
    public final int variant;
    public final Object target;
    public final Object pairData;
    public final Object extra;
    public final Object callback;
    public final int mode;

    public ConfirmDialogTask(int mode, int variant, Object target, Object pairData, Object extra, Object callback) {
        this.variant = variant;
        this.target = target;
        this.pairData = pairData;
        this.extra = extra;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Variant 0 expects callback to be a PlanActionHandler, target an Activity, and pairData
        // and extra to be Strings. A mismatch throws ClassCastException.
        switch (this.variant) {
            case 0:
                PlanActionHandler job = (PlanActionHandler) this.callback;
                Activity activity = (Activity) this.target;
                // mode is passed through unchanged to the pending action.
                PendingAction pendingAction = new PendingAction(job, this.mode, activity, 1);
                FlagTask flagCallback = new FlagTask(job, 0);
                AppUtils.showConfirmDialog(activity, (String) this.pairData, (String) this.extra, "去开启", "取消", pendingAction, flagCallback);
                break;
        }
    }
}
