/*
 * One listener class serves every control on the plan dashboard, with the action fixed by kind at
 * construction. Launches go through GenerationDialogs together with a PlanActionHandler, which is
 * later told whether to proceed. That handler is built with 1 for the trial run and 0 for a real
 * start or a login. Button 3 toggles: it stops when this plan's id equals activePlanId and starts
 * otherwise. The login helper is picked per click from the activity's loginKey, so a changed key
 * takes effect on the next tap.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.garrato.af_pub.activity.BaseInfoActivity;
import com.garrato.af_pub.activity.ExecutePlanActivity;
import com.garrato.af_pub.activity.OverviewInteractionActivity;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.activity.VoiceActivity;
import com.garrato.af_pub.core.CoreService;

import app.live.login.BaseLoginHelper;
import app.live.login.LivePlatformLogin;
import app.live.login.PlatformLoginChecker;
import app.live.login.WeixinPlanRunner;

/**
 * Buttons and rows of the plan dashboard: 0 back, 1 trial run, 2 platform login, 3 run or stop
 * the plan, 4 to 7 open the plan's info, scripts, interaction and voice pages.
 */
public final class PlanActionClickListener implements View.OnClickListener {
    public final ExecutePlanActivity activity;
    public final int kind;

    public PlanActionClickListener(ExecutePlanActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        ExecutePlanActivity a = activity;
        switch (kind) {
            case 0:
                a.finish();
                return;
            case 1:
                // The final true marks a trial run. A real start passes false.
                GenerationDialogs.showGenerating(a, a.planDetails, new PlanActionHandler(a, 1), true);
                return;
            case 2: {
                BaseLoginHelper helper = loginHelper(a);
                helper.startLogin(helper.getStartUrl());
                return;
            }
            case 3:
                // planId must not be null. activePlanId holds the running plan's id, or an empty
                // string when none runs, so an empty value always leads to the start branch.
                if (a.planId.equals(a.activePlanId)) {
                    Intent intent = new Intent(a, CoreService.class);
                    intent.setAction("ACTION_STOP");
                    // Stopping is only requested from the service here. The button itself is not
                    // changed in this branch.
                    a.startService(intent);
                } else {
                    GenerationDialogs.showGenerating(a, a.planDetails, new PlanActionHandler(a, 0), false);
                }
                return;
            case 4:
                a.openEditPage(BaseInfoActivity.class);
                return;
            case 5:
                a.openEditPage(OverviewScriptsActivity.class);
                return;
            case 6:
                a.openEditPage(OverviewInteractionActivity.class);
                return;
            // Kind 7 and any unlisted kind open the voice page.
            default:
                a.openEditPage(VoiceActivity.class);
        }
    }

    /** The login dialog of the plan's platform. */
    private static BaseLoginHelper loginHelper(ExecutePlanActivity a) {
        // loginKey chooses the helper class. The plan's platform key is only passed along as the
        // name.
        String platform = a.loginKey;
        String name = a.planDetails.getPlatformKey();
        PlanActionHandler host = new PlanActionHandler(a, 0);
        // loginKey must not be null: switching on a null String throws NullPointerException.
        switch (platform) {
            case "douyin":
                return new PlatformLoginChecker(a, platform, name, host, 0);
            case "xiaohongshu":
                return new PlatformLoginChecker(a, platform, name, host, 1);
            case "weixin":
                return new WeixinPlanRunner(a, platform, name, host);
            case "douyintuangou":
                return new LivePlatformLogin(a, platform, name, host, 0);
            case "kuaishoutuangou":
                return new LivePlatformLogin(a, platform, name, host, 1);
            case "kuaishou":
                return new LivePlatformLogin(a, platform, name, host, 2);
            // Any key not listed above gets the LivePlatformLogin variant 3.
            default:
                return new LivePlatformLogin(a, platform, name, host, 3);
        }
    }
}
