/*
 * Called with the slider value when the weight dialog is saved. It writes the weight into the
 * block, saves the activity's plan through its plan manager and refreshes the summary.
 */
package app.ui;

import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.plans.scripts.BasicScripts;

/**
 * Stores a script block's weight from the weight dialog, where progress 35 means 0.35.
 */
public final class WeightChangeCallback {
    public final OverviewScriptsActivity activity;
    public final BasicScripts scripts;
    public final int kind;

    public WeightChangeCallback(OverviewScriptsActivity activity, BasicScripts scripts, int kind) {
        this.activity = activity;
        this.scripts = scripts;
        this.kind = kind;
    }

    public void apply(int progress) {
        // The float divisor keeps fractions: 7 / 100f is 0.07, whereas integer division would give
        // 0.
        scripts.setWeight(progress / 100f);
        activity.planManager.savePlan(activity.plan);
        activity.refreshSummary();
    }
}
