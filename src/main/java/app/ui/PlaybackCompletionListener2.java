/*
 * On media completion, resets the given play icon in `VoiceActivity` and then releases its player.
 */
package app.ui;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.garrato.af_pub.activity.VoiceActivity;

public final class PlaybackCompletionListener2 implements MediaPlayer.OnCompletionListener {
    public final VoiceActivity activity;
    public final ImageView image;

    public PlaybackCompletionListener2(VoiceActivity activity, ImageView image) {
        this.activity = activity;
        this.image = image;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        int i = VoiceActivity.accountType;
        VoiceActivity activity = this.activity;
        // The icon is reset before the player is released.
        activity.resetPlayIcon(image);
        activity.releasePlayer();
    }
}
