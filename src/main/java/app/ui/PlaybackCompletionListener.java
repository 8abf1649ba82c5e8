/*
 * Posts the end of a preview playback in RecordVoiceActivity to the UI thread, where
 * RecordVoiceUiAction mode 4 resets the play icon.
 */
package app.ui;

import android.media.MediaPlayer;

import com.garrato.af_pub.activity.RecordVoiceActivity;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final RecordVoiceActivity activity;

    @Override
    public void onCompletion(MediaPlayer player) {
        int state = RecordVoiceActivity.STATE_IDLE;
        RecordVoiceActivity activity = this.activity;
        activity.runOnUiThread(new RecordVoiceUiAction(activity, 4));
    }

    public PlaybackCompletionListener(RecordVoiceActivity activity) {
        this.activity = activity;
    }
}
