/*
 * Removes scripts from the head of the activity's basic script list and saves the plan. This
 * happens either from a confirm action or after a finished event. In mode 1 the finished event
 * instead schedules a DispatchTask on the activity's main handler 200 ms later, passing the same
 * count along with 2.
 */
package app.ui;

import android.widget.Toast;

import app.core3.ActionCallback;
import app.core3.OnFinishedListener;
import app.task.DispatchTask;

import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;

public final class ConfirmDeleteListener implements ActionCallback, OnFinishedListener {
    public final int count;
    public final AiAfterSaleScriptsActivity activity;
    public final int mode;

    public ConfirmDeleteListener(AiAfterSaleScriptsActivity activity, int index, int type) {
        this.mode = type;
        this.activity = activity;
        this.count = index;
    }

    @Override
    public final void onConfirm() {
        AiAfterSaleScriptsActivity activity = this.activity;
        if (activity.basicScripts != null) {
            // Drop the first item once per counted entry
            for (int i = 0; i < this.count; i++) {
                activity.basicScripts.removeScriptAt(0);
            }
            // The plan is saved even when count is zero or negative and the loop does nothing, and
            // the toast follows the save.
            activity.planManager.savePlan(activity.planDetails);
            Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFinished() {
        AiAfterSaleScriptsActivity activity = this.activity;
        switch (mode) {
            case 1:
                activity.mainHandler.postDelayed(new DispatchTask(activity, this.count, 2), 200L);
                return;
            default:
                // Any mode other than 1 deletes right here, exactly as onConfirm does.
                if (activity.basicScripts != null) {
                    for (int i = 0; i < this.count; i++) {
                        activity.basicScripts.removeScriptAt(0);
                    }
                    activity.planManager.savePlan(activity.planDetails);
                    Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }
}
