package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garrato.af_pub.activity.ExecutePlanActivity;

/**
 * Broadcasts for the plan dashboard. Kind 0: a plan started (plan_activated, extra plan_id) or
 * stopped, which updates the run/stop button. Kind 1: the live service could not log in to the
 * platform, which shows the login warning again.
 */
public final class PlanEventReceiver extends BroadcastReceiver {
    public final ExecutePlanActivity activity;
    public final int kind;

    public PlanEventReceiver(ExecutePlanActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (kind == 0) {
            activity.activePlanId = "com.garrato.af_pub.plan_activated".equals(intent.getAction())
                    ? intent.getStringExtra("plan_id") : "";
            activity.updateActionButton();
        } else {
            Toast.makeText(activity, "平台登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
            activity.refreshLoginStatus();
        }
    }
}
