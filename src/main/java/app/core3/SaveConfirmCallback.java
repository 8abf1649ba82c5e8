/*
 * Confirm action for the sensitive-word prompt. It saves through DeferredAction.insertScript with
 * the stored values, then dismisses the edit dialog.
 */
package app.core3;

import androidx.appcompat.app.AlertDialog;
import app.sheet.DeferredAction;

public final class SaveConfirmCallback implements ActionCallback {
    public final String tagName;
    public final String remark;
    public final String category;
    public final DeferredAction callback;
    public final AlertDialog dialog;

    public SaveConfirmCallback(String tagName, String remark, String category, DeferredAction callback, AlertDialog dialog) {
        this.tagName = tagName;
        this.remark = remark;
        this.category = category;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onConfirm() {
        String tagName = this.tagName;
        DeferredAction callback = this.callback;
        AlertDialog dialog = this.dialog;
        // SensitiveWordClickListener fills tagName with the script text and category with the tag
        // name, so this call has the same argument order as its direct save path.
        callback.insertScript(tagName, this.remark, this.category);
        dialog.dismiss();
    }
}
