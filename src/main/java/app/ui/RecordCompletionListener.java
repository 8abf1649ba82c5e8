/*
 * When a MediaPlayer finishes playing, switches the RecordVoiceActivity's trial button back to its
 * off state by calling setTrialButtonState(false).
 */
package app.ui;

import android.media.MediaPlayer;

import com.garrato.af_pub.activity.RecordVoiceActivity;

public final class RecordCompletionListener implements MediaPlayer.OnCompletionListener {

    public final RecordVoiceActivity activity;

    public RecordCompletionListener(RecordVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        int state = RecordVoiceActivity.STATE_IDLE;
        this.activity.setTrialButtonState(false);
    }
}
