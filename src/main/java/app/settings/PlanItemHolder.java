/*
 * Looks up a plan row's icon, name, platform, date and status views once. PlanListAdapter can then
 * keep the holder in the row's tag and rebind recycled rows without repeating the lookups.
 */
package app.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrato.af_pub.R;

public final class PlanItemHolder {
    public final ImageView iconView;
    public final TextView nameText;
    public final TextView versionText;
    public final TextView dateText;
    public final TextView statusText;

    public PlanItemHolder(View container) {
        iconView = container.findViewById(R.id.item_icon2);
        nameText = container.findViewById(R.id.item_name);
        versionText = container.findViewById(R.id.item_platform);
        dateText = container.findViewById(R.id.item_date);
        statusText = container.findViewById(R.id.item_status);
        ImageView actionIcon = container.findViewById(R.id.item_icon);
    }
}
