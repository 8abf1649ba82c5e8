/*
 * Colours the positive and negative buttons of an AlertDialog from two colour resources of the
 * activity at the moment the dialog is shown.
 */
package app.core3;

import android.app.Activity;
import android.content.DialogInterface;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final Activity activity;
    public final int kind;

    public DialogShowListener(androidx.appcompat.app.AlertDialog dialog, Activity activity, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The switch has only a default branch, so every kind, including the 1 passed by
        // RecognizerStopListener, gets the same colouring.
        switch (kind) {
            default: {
                // The two resource ids are resolved through the activity each time the dialog
                // shows.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(activity.getResources().getColor(2131034840));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(activity.getResources().getColor(2131034858));
                break;
            }
        }
    }
}
