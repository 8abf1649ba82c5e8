/*
 * A plain mutable holder for a dialog's settings, filled in field by field before the dialog is
 * built. Only context is fixed when it is constructed.
 */
package app.playback;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

/**
 * What a dialog built by DialogBuilder shows: title, buttons, list, custom view and whether it can
 * be cancelled.
 */
public final class DialogParams {
    public final Context context;
    public View customTitleView;
    public CharSequence title;
    public Drawable icon;
    public String positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public String negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public ListAdapter adapter;
    public boolean isSingleChoice;
    /**
     * -1 means no list item starts out checked.
     */
    public int checkedItem = -1;
    public DialogInterface.OnClickListener onClickListener;
    public View view;
    public int viewLayoutResId;
    /**
     * Dialogs stay cancelable unless a caller sets this to false.
     */
    public boolean cancelable = true;
    public DialogInterface.OnKeyListener onKeyListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
