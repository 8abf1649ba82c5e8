/*
 * Handles the test activity's show and hide buttons for the floating window service. Action 0
 * either requests the overlay permission or starts the service with SHOW; any other action stops
 * it.
 */
package app.control;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.garrato.af_pub.floating_window.FloatTestActivity;
import com.garrato.af_pub.floating_window.FloatingWindowService;

public final class OverlayToggleListener implements View.OnClickListener {
    public final int action;

    public final FloatTestActivity activity;

    public OverlayToggleListener(FloatTestActivity a, int action) {
		this.action = action;
        this.activity = a;
    }

    public void onClick(View v) {
        FloatTestActivity activity = this.activity;

		switch (this.action) {
		case 0:
			/* ask for the overlay permission first, otherwise show the floating window */
			if (!Settings.canDrawOverlays(activity)) {
				// The permission screen opens for this package only, and its result comes back to
				// the activity under request code 1234.
				activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())),
					1234);
			} else {
				Intent intent = new Intent(activity, FloatingWindowService.class);
				intent.setAction("SHOW");
				activity.startService(intent);
			}
			break;

		default:
			Intent intent = new Intent(activity, FloatingWindowService.class);
			intent.setAction("HIDE");
			activity.stopService(intent);
		}
	}
}
