package app.ui;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.garrato.af_pub.activity.VoiceActivity;

/**
 * A playback error ends the preview like a finished one: the play icon is reset and the player
 * released. Returning true marks the error as handled.
 */
public final class VoicePlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final VoiceActivity activity;
    public final ImageView image;

    public VoicePlaybackErrorListener(VoiceActivity activity, ImageView image) {
        this.activity = activity;
        this.image = image;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        activity.resetPlayIcon(image);
        activity.releasePlayer();
        return true;
    }
}
