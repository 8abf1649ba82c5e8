/*
 * Runs when a confirm dialog is accepted, doing one of two things chosen by kind. Kind 0 applies a
 * replace of searchQuery with replaceText and refreshes the search results. Any other kind opens
 * VoiceActivity to edit the voice of the current plan.
 */
package app.ui;

import android.content.Intent;

import com.garrato.af_pub.activity.VoiceActivity;

import app.core3.ActionCallback;

public final class ConfirmDialogListener implements ActionCallback {
    public final int kind;
    public final BaseAudioScriptsActivity activity;

    @Override
    public void onConfirm() {
        switch (this.kind) {
            case 0:
                // The order matters: the script is changed first, then the adapter item is updated
                // with the same pair, and only then are the search and count rerun over the new
                // text.
                this.activity.updateScript(this.activity.searchQuery, this.activity.replaceText);
                this.activity.refreshAfterResult();
                ((ItemAdapter) this.activity.itemAdapter).updateItem(this.activity.searchQuery, this.activity.replaceText);
                this.activity.performSearch();
                this.activity.updateResultCount();
                return;
            default:
                // VoiceActivity reads planId and pageType "edit" from the extras to open the
                // current plan's voice for editing.
                Intent intent = new Intent(this.activity, VoiceActivity.class);
                intent.putExtra("planId", this.activity.planId);
                intent.putExtra("pageType", "edit");
                this.activity.startActivity(intent);
                return;
        }
    }

    public ConfirmDialogListener(BaseAudioScriptsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
