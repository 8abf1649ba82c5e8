/*
 * Holds one message row's index and text views plus its edit, delete and badge icons.
 */
package app.settings;

import android.widget.ImageView;
import android.widget.TextView;

public final class InteractionItemHolder {
    public TextView indexText;
    public TextView contentText;
    public ImageView editButton;
    public ImageView deleteButton;
    public ImageView badgeIcon;
}
