/*
 * Click listener that dismisses its dialog; the index only selects a switch case, and every case,
 * including the default, does the same dismiss.
 */
package app.ui;

import android.view.View;

import android.app.Dialog;

public final class DismissDialogListener implements View.OnClickListener {
    /**
     * Only used as the switch key; no value changes behaviour.
     */
    public final int index;
    public final Dialog dialog;

    public DismissDialogListener(Dialog dialog, int index) {
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                this.dialog.dismiss();
                return;
            case 1:
                this.dialog.dismiss();
                return;
            case 2:
                this.dialog.dismiss();
                return;
            case 3:
                this.dialog.dismiss();
                return;
            case 4:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }
}
