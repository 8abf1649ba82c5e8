package app.ui;

import android.widget.ImageView;

import com.garrato.af_pub.R;

import app.audio.rewrite.PlaybackCallback;

/**
 * Puts the preview icon of the answer back to idle when its audio has finished.
 */
public final class ViewActionHandler implements PlaybackCallback {
    public final Object owner;
    public final int kind;
    public final ImageView image;

    public ViewActionHandler(Object owner, int kind, ImageView image) {
        this.owner = owner;
        this.kind = kind;
        this.image = image;
    }

    @Override
    public void onPlaybackEnded() {
        image.setImageResource(R.drawable.ic_audio_idle);
    }
}
