/*
 * Holds a row's title text and its left and right icons.
 */
package app.settings;

import android.widget.ImageView;
import android.widget.TextView;

public final class TitleIconHolder {
    public TextView titleText;
    public ImageView rightIcon, leftIcon;
}
