/*
 * Plain holder for one row's three text views and four icons, with no logic of its own.
 */
package app.settings;

import android.widget.ImageView;
import android.widget.TextView;

public final class MultiViewHolder {
	public TextView titleView;

	public TextView subtitleView;

	public TextView extraView;

	public ImageView firstIcon;

	public ImageView secondIcon;

	public ImageView thirdIcon;

	public ImageView fourthIcon;

}
