package app.ui;

import android.content.DialogInterface;

import app.live.login.BaseLoginHelper;

/**
 * Cancel button. Kind 1 ends a platform login as failed; kind 0 only lets the dialog close.
 */
public final class NegativeButtonListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;

    public NegativeButtonListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            ((BaseLoginHelper) owner).finishLogin(false);
        }
    }
}
