/*
 * Holds one row's title view and two image views, icon and arrow.
 */
package app.core3;

import android.widget.ImageView;
import android.widget.TextView;

public final class TagViewHolder {
    public TextView titleView;
    public ImageView iconView;
    public ImageView arrowView;
}
