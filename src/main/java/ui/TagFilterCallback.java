package ui;

import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.plans.scripts.BasicScripts;

import java.util.ArrayList;

/**
 * Applies the ticks of the tag filter dialog to a script block. items[0] is "全部"; when it is
 * ticked the filter is cleared, otherwise the ticked tags become the block's activated tags.
 */
public final class TagFilterCallback {
    public final OverviewScriptsActivity activity;
    public final boolean[] checked;
    public final BasicScripts scripts;
    public final String[] items;

    public TagFilterCallback(OverviewScriptsActivity activity, boolean[] checked, BasicScripts scripts, String[] items) {
        this.activity = activity;
        this.checked = checked;
        this.scripts = scripts;
        this.items = items;
    }

    public void apply() {
        if (checked[0]) {
            scripts.setActivatedTags(null);
        } else {
            ArrayList<String> tags = new ArrayList<>();
            for (int i = 1; i < items.length; i++) {
                if (checked[i]) {
                    tags.add(items[i]);
                }
            }
            scripts.setActivatedTags(tags.toArray(new String[0]));
        }
        activity.planManager.savePlan(activity.plan);
        activity.refreshSummary();
    }
}
