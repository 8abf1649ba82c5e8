package app.ui;

import android.app.Dialog;

import app.core3.AppUtils;
import app.core3.OnFinishedListener;

/**
 * Ends the launch check: closes the shared "generating" dialog and tells the plan handler whether
 * to go on (flag 1) or not (flag 0).
 */
public final class FlagTask implements Runnable, OnFinishedListener {
    public final PlanActionHandler actionHandler;
    public final int flag;

    public FlagTask(PlanActionHandler actionHandler, int flag) {
        this.actionHandler = actionHandler;
        this.flag = flag;
    }

    @Override
    public void run() {
        Dialog dialog = AppUtils.dialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        actionHandler.handleResult(flag == 1);
    }

    @Override
    public void onFinished() {
        run();
    }
}
