package app.ui;

import android.app.Activity;
import android.util.Pair;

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
        // and extra to be Strings. Any other variant expects target to be m0.T_2 and pairData a
        // Pair of Integer and t0.A_2. A mismatch throws ClassCastException.
        switch (this.variant) {
            case 0:
                PlanActionHandler job = (PlanActionHandler) this.callback;
                Activity activity = (Activity) this.target;
                // mode is passed through unchanged to the pending action, or to session.d on the
                // other branch.
                PendingAction pendingAction = new PendingAction(job, this.mode, activity, 1);
                FlagTask flagCallback = new FlagTask(job, 1);
                AppUtils.showConfirmDialog(activity, (String) this.pairData, (String) this.extra, "去开启", "取消", pendingAction, flagCallback);
                break;
            default:
                n0.d session = (n0.d) ((m0.T_2) this.target).b.i;
                Pair<Integer, t0.A_2> pair = (Pair) this.pairData;
                session.d((Integer) pair.first, (t0.A_2) pair.second, (t0.r_2) this.extra, (t0.w_2) this.callback, this.mode);
                break;
        }
    }
}
