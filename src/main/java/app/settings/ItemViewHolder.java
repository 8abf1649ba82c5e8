/*
 * Plain holder of one list row's title, summary, badge, icons, arrow and container views; it has
 * no logic of its own.
 */
package app.settings;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemViewHolder {
	public TextView badgeView;
	public ImageView checkIconView;
	public LinearLayout container;
	public ImageView iconView;
	public ImageView secondaryIconView;
	public TextView summaryView;
	public TextView titleView;
	public ImageView arrowView;
}
