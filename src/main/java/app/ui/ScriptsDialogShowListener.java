/*
 * Styles an overview-scripts dialog once it is shown and takes over its positive button. The
 * buttons are fetched in onShow because AlertDialog only creates them when it is shown. The new
 * click handler receives the checked flags, the filter callback and the dialog.
 */
package app.ui;

import ui.TagFilterCallback;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import app.playback.BaseActivity;

import com.garrato.af_pub.activity.OverviewScriptsActivity;

public final class ScriptsDialogShowListener
		implements DialogInterface.OnShowListener {

	public final OverviewScriptsActivity activity;
	public final AlertDialog dialog;
	public final boolean[] checked;
	public final TagFilterCallback listener;

	public ScriptsDialogShowListener(OverviewScriptsActivity activity,
			AlertDialog dialog, boolean[] checked,
			TagFilterCallback listener) {
		this.activity = activity;
		this.dialog = dialog;
		this.checked = checked;
		this.listener = listener;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		BaseActivity host = this.activity;
		AlertDialog alertDialog = this.dialog;
		// -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
		Button positive = alertDialog.getButton(-1);
		positive.setTextColor(host.getResources().getColor(2131034840));
		alertDialog.getButton(-2).setTextColor(host.getResources().getColor(2131034858));
		// Replacing the listener after show means a click no longer dismisses the dialog
		// automatically, so it stays open unless the new listener closes it.
		positive.setOnClickListener(new DialogButtonClickListener(host, this.checked, listener, alertDialog, 6));
	}
}
