/*
 * Attaches click handlers to the positive and negative buttons of a MuteWordsActivity AlertDialog
 * once it is shown, and hands this listener to each handler so they can read its input, default
 * value, limit and activity.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.garrato.af_pub.activity.MuteWordsActivity;

public final class MuteWordsDialogShowListener implements DialogInterface.OnShowListener {
    public final EditText input;
    public final String defaultValue;
    public final int limit;
    public final AlertDialog dialog;
    public final MuteWordsActivity activity;

    public MuteWordsDialogShowListener(MuteWordsActivity host, AlertDialog alertDialog, EditText editText, String str, int value) {
        activity = host;
        dialog = alertDialog;
        input = editText;
        defaultValue = str;
        limit = value;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog target = dialog;
        // The buttons exist only after the dialog has been created, which showing it does; a
        // listener set directly on a button replaces the builder's handling, so a tap no longer
        // closes the dialog by itself.
        target.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new SaveWordClickListener(this, 0));
        target.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new SaveWordClickListener(this, 1));
    }
}
