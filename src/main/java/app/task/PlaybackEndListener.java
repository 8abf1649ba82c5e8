package app.task;

import android.widget.ImageView;

import app.audio.rewrite.PlaybackCallback;
import app.core.AudioScriptRenderer;

/**
 * Ends a sentence preview: nothing is playing any more, the row shows its play icon again, and
 * the caller's callback hears of it.
 */
public final class PlaybackEndListener implements PlaybackCallback {
    public final int index;
    public final ImageView imageView;
    public final PlaybackCallback callback;

    public PlaybackEndListener(int index, ImageView imageView, PlaybackCallback callback) {
        this.index = index;
        this.imageView = imageView;
        this.callback = callback;
    }

    @Override
    public void onPlaybackEnded() {
        if (AudioScriptRenderer.playingIndex == index) {
            AudioScriptRenderer.playingIndex = -1;
        }
        imageView.post(() -> imageView.setImageResource(2131165469));
        if (callback != null) {
            callback.onPlaybackEnded();
        }
    }
}
