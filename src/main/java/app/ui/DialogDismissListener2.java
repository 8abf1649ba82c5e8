/*
 * Dialog button listener that dismisses the dialog it is attached to, whichever button was
 * pressed.
 */
package app.ui;

import android.content.DialogInterface;

/** Shared click listener that just dismisses the dialog. */
public final class DialogDismissListener2 implements DialogInterface.OnClickListener {

    public final int kind;

    public DialogDismissListener2(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every kind, including unknown ones, takes the same dismiss path, so kind never changes
        // the result.
        switch (this.kind) {
            case 0: {
                dialog.dismiss();
                break;
            }
            case 1: {
                dialog.dismiss();
                break;
            }
            default: {
                dialog.dismiss();
                break;
            }
        }
    }
}
