/*
 * Acts on a confirmation result for an ExecutePlanActivity according to a mode fixed at
 * construction; a false result does nothing in either mode.
 */
package app.ui;

import android.content.Intent;

import com.garrato.af_pub.activity.ExecutePlanActivity;
import com.garrato.af_pub.activity.StreamingTrialActivity;
import com.garrato.af_pub.core.CoreService;

/**
 * 执行计划页 -> 按模式处理确认结果
 */
public final class PlanActionHandler {

    public final int mode;
    public final ExecutePlanActivity activity;

    public PlanActionHandler(ExecutePlanActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public final void handleResult(boolean includeInvalid) {
        ExecutePlanActivity a = activity;
        switch (mode) {
            // Mode 0 starts CoreService with the activity's plan id and the extra flag set to
            // false; any other mode opens StreamingTrialActivity through the activity's
            // openEditPage.
            case 0: {
                if (includeInvalid) {
                    final String planId = a.planId;
                    Intent it = new Intent(a, CoreService.class);
                    it.putExtra("plan_id", planId);
                    it.putExtra("***demonstration***", false);
                    a.startService(it);
                }
            } break;
            default: {
                if (includeInvalid) {
                    a.openEditPage(StreamingTrialActivity.class);
                }
            } break;
        }
    }
}
