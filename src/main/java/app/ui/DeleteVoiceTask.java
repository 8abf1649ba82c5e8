/*
 * Two UI-thread tasks picked by kind. Kind 0 finishes a successful audio generation: it plays the
 * generated directories, records generatedIndex, dismisses the progress dialog and refreshes the
 * audio state. Kind 1 applies the result of a voice delete request in VoiceActivity. With code 200
 * it clears the plan's voice if the deleted one was selected. It then removes the voice's two
 * audio folders, its list entries and its grid cell, and shows a toast. Any other code shows the
 * server's "msg" text instead.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.audio.rewrite.AudioScriptHelper;
import app.core.DialogBuilder;
import app.core3.AppUtils;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.VoiceActivity;

import java.io.File;
import java.util.Objects;

import org.json.JSONObject;

public final class DeleteVoiceTask implements Runnable {
    public final int kind;
    /**
     * A BaseAudioScriptsActivity for kind 0 and a VoiceActivity for kind 1.
     */
    public final Object owner;
    /**
     * The generated index for kind 0; the HTTP-style result code for kind 1, where only 200 counts
     * as success.
     */
    public final int code;
    /**
     * A File[] for kind 0 and the deleted VoiceItem for kind 1.
     */
    public final Object item;
    /**
     * A DialogBuilder for kind 0 and the server JSONObject for kind 1. The JSON is only read when
     * the code is not 200.
     */
    public final Object response;

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                File[] audioDirs = (File[]) this.item;
                DialogBuilder builder = (DialogBuilder) this.response;
                BaseAudioScriptsActivity scriptsActivity = (BaseAudioScriptsActivity) this.owner;
                AudioScriptHelper audioGenerator = scriptsActivity.audioGenerator;
                audioGenerator.play(audioDirs, builder);
                BaseAudioScriptsActivity.generatedIndex = this.code;
                scriptsActivity.progressDialog.dismiss();
                scriptsActivity.refreshAudioState();
                return;
            default:
                VoiceActivity voiceActivity = (VoiceActivity) this.owner;
                if (this.code == 200) {
                    String selectedId = voiceActivity.selectedAudioId;
                    VoiceItem voiceItem = (VoiceItem) this.item;
                    // If the deleted voice is the selected one, the plan's voice is cleared and
                    // saved; the screen stays open.
                    if (Objects.equals(selectedId, voiceItem.id)) {
                        // Only the primary voice is cleared; the secondary voice is read back and
                        // kept. Saving at once keeps the stored plan from pointing at a deleted
                        // voice.
                        voiceActivity.planDetails.setVoice(null, null, voiceActivity.planDetails.getSecondaryVoice());
                        voiceActivity.planStore.savePlan(voiceActivity.planDetails);
                        voiceActivity.selectedAudioId = null;
                        voiceActivity.selectedItemView = null;
                    }

                    String itemId = voiceItem.id;
                    // Both audio directories for the id are deleted, the one returned for true and
                    // the one returned for false.
                    AppUtils.deleteFileOrFolder(AudioScriptHelper.getAudioDir(voiceActivity, itemId, true));
                    AppUtils.deleteFileOrFolder(AudioScriptHelper.getAudioDir(voiceActivity, itemId, false));
                    voiceActivity.voiceList.remove(voiceItem);
                    voiceActivity.voiceItems.remove(voiceItem);

                    // Remove the deleted voice's view from its row, and the row once it is empty.
                    for (int rowIndex = 0; rowIndex < voiceActivity.listLayout.getChildCount(); rowIndex++) {
                        View rowView = voiceActivity.listLayout.getChildAt(rowIndex);
                        if (rowView instanceof LinearLayout) {
                            ViewGroup row = (LinearLayout) rowView;
                            for (int cellIndex = 0; cellIndex < row.getChildCount(); cellIndex++) {
                                View cell = row.getChildAt(cellIndex);
                                VoiceItem tag = (VoiceItem) cell.getTag();
                                if (tag != null && Objects.equals(tag.id, itemId)) {
                                    row.removeView(cell);
                                    // The row is dropped once its last cell is gone, so an empty
                                    // row is never left in the list.
                                    if (row.getChildCount() == 0) {
                                        voiceActivity.listLayout.removeView(row);
                                    }

                                    // The cell has been detached from the row but still holds its
                                    // children, so its play icon can still be compared with the
                                    // one now playing.
                                    ImageView playIcon = (ImageView) cell.findViewById(R.id.iv_voice_play);
                                    // If the deleted voice was playing, the player is released and
                                    // its icon reset, so playback does not go on for a removed
                                    // item.
                                    if (voiceActivity.playingIcon == playIcon) {
                                        voiceActivity.releasePlayer();
                                        voiceActivity.resetPlayIcon(playIcon);
                                    }

                                    // The method returns after the first matching cell, so at most
                                    // one cell is removed for each delete.
                                    voiceActivity.rebindDeleteButtons();
                                    voiceActivity.updateEmptyState();
                                    Toast.makeText(voiceActivity, "删除成功", 0).show();
                                    return;
                                }
                            }
                        }
                    }

                    // Reached when no cell carries the id; the data was already removed, so
                    // success is still reported.
                    voiceActivity.updateEmptyState();
                    Toast.makeText(voiceActivity, "删除成功", 0).show();
                    return;
                }

                // The server's msg is shown when present; otherwise a fixed retry message is
                // shown.
                Toast.makeText(voiceActivity, ((JSONObject) this.response).optString("msg", "删除失败，请重试"), 0).show();
        }
    }

    public DeleteVoiceTask(BaseAudioScriptsActivity owner, File[] audioDirs, DialogBuilder dialogBuilder, int code) {
        this.kind = 0;
        this.owner = owner;
        this.item = audioDirs;
        this.response = dialogBuilder;
        this.code = code;
    }

    public DeleteVoiceTask(VoiceActivity owner, int code, VoiceItem item, JSONObject response) {
        this.kind = 1;
        this.owner = owner;
        this.code = code;
        this.item = item;
        this.response = response;
    }

}
