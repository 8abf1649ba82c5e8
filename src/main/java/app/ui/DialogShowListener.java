/*
 * Styles the confirm and cancel buttons of a text-input dialog when it appears, and replaces their
 * click handling. The work has to run in onShow because AlertDialog.getButton returns the buttons
 * only once the dialog has been shown.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Button;
import android.widget.EditText;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.RecordVoiceActivity;

import app.playback.BaseActivity;
import androidx.appcompat.app.AlertDialog;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final RecordVoiceActivity activity;
    public final AlertDialog dialog;
    public final EditText input;

    @Override
    public void onShow(DialogInterface dialogInterface) {
        int state = RecordVoiceActivity.STATE_IDLE;
        BaseActivity owner = this.activity;
        AlertDialog dialog = this.dialog;
        // -1 is DialogInterface.BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE.
        Button positiveButton = dialog.getButton(-1);
        Resources resources = owner.getResources();
        positiveButton.setTextColor(resources.getColor(R.color.small_title_color));
        Button negativeButton = dialog.getButton(-2);
        resources = owner.getResources();
        negativeButton.setTextColor(resources.getColor(R.color.text_middle_black));
        // Setting the listener directly on the button replaces AlertDialog's automatic dismiss.
        // ButtonClickHandler (mode 11) receives the input field and the dialog, and decides
        // whether to close it.
        positiveButton.setOnClickListener(new ButtonClickHandler(owner, this.input, dialog, 11));
        negativeButton.setOnClickListener(new DismissDialogListener(dialog, 2));
    }

    public DialogShowListener(RecordVoiceActivity activity, AlertDialog dialog, EditText input) {
        super();
        this.activity = activity;
        this.dialog = dialog;
        this.input = input;
    }
}
