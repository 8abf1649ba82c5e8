package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import android.content.DialogInterface;

import ui.TagFilterCallback;

/**
 * OK button of the tag filter dialog: with nothing ticked it asks for a choice and keeps the dialog
 * open, otherwise it applies the filter and closes the dialog.
 */
public final class DialogButtonClickListener implements View.OnClickListener {
    public final Activity host;
    public final boolean[] checked;
    public final TagFilterCallback listener;
    public final DialogInterface dialog;
    public final int kind;

    public DialogButtonClickListener(Activity host, boolean[] checked, TagFilterCallback listener, DialogInterface dialog, int kind) {
        this.host = host;
        this.checked = checked;
        this.listener = listener;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        for (boolean tick : checked) {
            if (tick) {
                listener.apply();
                dialog.dismiss();
                return;
            }
        }
        Toast.makeText(host, "请至少选择一项", Toast.LENGTH_SHORT).show();
    }
}
