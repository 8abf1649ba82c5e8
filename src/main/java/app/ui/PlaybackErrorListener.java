/*
 * Posts a preview playback error in RecordVoiceActivity to the UI thread, where
 * RecordVoiceUiAction mode 1 resets the play icon and shows a failure toast.
 */
package app.ui;

import android.media.MediaPlayer;

import com.garrato.af_pub.activity.RecordVoiceActivity;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        int state = RecordVoiceActivity.STATE_IDLE;
        RecordVoiceActivity activity = this.activity;
        activity.runOnUiThread(new RecordVoiceUiAction(activity, 1));
        // Returning false tells MediaPlayer the error was not handled, so it also calls the
        // completion listener.
        return false;
    }

    public final RecordVoiceActivity activity;

    public PlaybackErrorListener(RecordVoiceActivity activity) {
        this.activity = activity;
    }
}
