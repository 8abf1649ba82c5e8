/*
 * Writes a "current/total" string into one TextView chosen from an activity by kind. Kinds 0 to 5
 * each cast the activity to a different script activity and read its label field. Any other kind
 * casts it to TranscriptScriptActivity, so a kind that does not match the passed activity throws
 * ClassCastException.
 */
package app.ui;

import android.widget.TextView;

import app.playback.BaseActivity;
import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;
import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;
import com.garrato.af_pub.activity.AiProductDescScriptsActivity;
import com.garrato.af_pub.activity.AiPromotionScriptsActivity;
import com.garrato.af_pub.activity.AiRoomMsgScriptsActivity;
import com.garrato.af_pub.activity.AiTransitionScriptsActivity;
import com.garrato.af_pub.activity.TranscriptScriptActivity;

/** Updates the "current/total" counter label of a script/audio-generation activity. */
public final class ScriptProgressRunnable implements Runnable {

    /**
     * Selects which activity type and label field run() uses; values above 5 and negative values
     * fall to the default.
     */
    public final int kind;

    public final BaseActivity activity;
    public final int current;
    public final int total;

    public ScriptProgressRunnable(BaseActivity activity, int current, int total, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.current = current;
        this.total = total;
    }

    @Override
    public final void run() {
        TextView progress;
        switch (this.kind) {
            case 0:
                progress = ((AiAfterSaleScriptsActivity) activity).hintLabel;
                break;
            case 1:
                progress = ((AiCustomizeScriptsActivity) activity).titleText;
                break;
            case 2:
                progress = ((AiProductDescScriptsActivity) activity).progressText;
                break;
            case 3:
                progress = ((AiPromotionScriptsActivity) activity).hintLabel;
                break;
            case 4:
                progress = ((AiRoomMsgScriptsActivity) activity).submitText;
                break;
            case 5:
                progress = ((AiTransitionScriptsActivity) activity).hintView;
                break;
            default:
                progress = ((TranscriptScriptActivity) activity).dialogText;
                break;
        }
        // A label field that is still null is skipped, so nothing is written.
        if (progress != null) {
            // With current 3 and total 10 the label reads "3/10". No range check is made, so
            // current may exceed total.
            progress.setText(current + "/" + total);
        }
    }
}
