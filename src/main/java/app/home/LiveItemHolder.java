package app.home;

import android.view.View;
import android.widget.TextView;

/**
 * The views of a review-tab row.
 */
public final class LiveItemHolder {
    public TextView titleView;
    public TextView timeView;
    public TextView durationView;
    public View itemLayout;
}
