/*
 * Handles choices in the tag spinner. Position 0 means no tag, position 1 opens a dialog to create
 * a tag, and each later position maps to an entry of tagItems. Real choices are stored in
 * lastSelection and passed to ConfirmAction.onTagSelected. The create dialog wires
 * TagCreateClickListener to a TagListRefresher that rebuilds and reselects this spinner.
 */
package app.core3;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import app.dialog.ConfirmAction;
import app.ui.BaseAudioScriptsActivity;
import app.ui.DialogDismissListener;

public final class TagSpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final Spinner spinner;
    /**
     * One-element array holding the last real position; it is passed in by the creator and updated
     * on every selection other than the add entry.
     */
    public final int[] lastSelection;
    public final BaseAudioScriptsActivity context;
    public final TagManager tagManager;
    public final String initialTag;
    public final ConfirmAction listener;
    public final List tagItems;

    public TagSpinnerSelectionListener(Spinner spinner, int[] lastSelection, BaseAudioScriptsActivity context, TagManager tagManager, String initialTag, ConfirmAction listener, List tagItems) {
        this.spinner = spinner;
        this.lastSelection = lastSelection;
        this.context = context;
        this.tagManager = tagManager;
        this.initialTag = initialTag;
        this.listener = listener;
        this.tagItems = tagItems;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int p, long id) {
        int[] lastSelection = this.lastSelection;
        ConfirmAction listener = this.listener;
        if (p == 1) {
            Spinner spinner = this.spinner;
            // The spinner jumps back to the last real position so the add entry is not left as the
            // visible choice; the listener is not told about position 1.
            spinner.setSelection(lastSelection[0]);
            TagManager tagManager = this.tagManager;
            BaseAudioScriptsActivity context = this.context;
            TagListRefresher refresher = new TagListRefresher(tagManager, context, spinner, this.initialTag, listener);
            Dialog dialog = new Dialog(context);
            dialog.setContentView(2131427423);
            // Touches outside do not close the dialog, so a stray tap does not discard the typed
            // name.
            dialog.setCanceledOnTouchOutside(false);
            EditText text = (EditText) dialog.findViewById(2131230962);
            TextView cancelButton = (TextView) dialog.findViewById(2131230827);
            TextView confirmButton = (TextView) dialog.findViewById(2131230836);
            cancelButton.setOnClickListener(new DialogDismissListener(dialog, 10));
            confirmButton.setOnClickListener(new TagCreateClickListener(text, context, tagManager, dialog, refresher));
            Window window = dialog.getWindow();
            if (window != null) {
                // Color 0 is fully transparent, so only the layout's own background shows.
                window.setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams attributes = window.getAttributes();
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                // The dialog is 80% of screen width, truncated; a 1080 px wide screen gives 864
                // px.
                attributes.width = (int) (displayMetrics.widthPixels * 0.8d);
                window.setAttributes(attributes);
            }
            dialog.show();
        } else {
            lastSelection[0] = p;
            if (p == 0) {
                listener.onTagSelected(null);
                return;
            }
            // Positions 0 and 1 are the "none" and "add tag" entries.
            int index = p - 2;
            // Out-of-range positions report no tag instead of throwing IndexOutOfBoundsException;
            // with 2 tags, position 5 gives index 3 and reports null.
            if (index < 0 || index >= this.tagItems.size()) {
                listener.onTagSelected(null);
            } else {
                listener.onTagSelected((TagItem) this.tagItems.get(index));
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        // Losing the selection is treated the same as choosing no tag.
        this.listener.onTagSelected(null);
    }
}
