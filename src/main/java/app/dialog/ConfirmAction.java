package app.dialog;

import app.core3.TagItem;

/**
 * A typed holder for what a dialog answers to: type 6 an ActionCallback, type 7 a
 * WarningConfirmListener, type 5 a one-element TagItem slot that receives the chosen tag.
 */
public final class ConfirmAction {
    public final int type;
    public final Object callback;

    public ConfirmAction(int type, Object callback) {
        this.type = type;
        this.callback = callback;
    }

    /**
     * Type 5: stores the chosen tag, or null for none, in the slot.
     */
    public void onTagSelected(TagItem item) {
        ((TagItem[]) callback)[0] = item;
    }
}
