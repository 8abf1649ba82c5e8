package app.ui;

import android.app.Dialog;

import app.core3.AppUtils;
import app.core3.OnFinishedListener;

/**
 * Ends the launch check: closes the shared "generating" dialog and tells the plan handler whether
 * to go on (flag 1) or not (flag 0); a stop on an expired account shows why.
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
        // A stop because the account has expired says so; a cancelled warning says nothing.
        if (flag == 0 && actionHandler.activity.getSharedPreferences("account_info", 0).getBoolean("is_expired", true)) {
            AppUtils.showConfirmDialog(actionHandler.activity, "无法开播", "账号已过期，请续费后再开播", "我知道了", "", null, null);
        }
    }

    @Override
    public void onFinished() {
        run();
    }
}
