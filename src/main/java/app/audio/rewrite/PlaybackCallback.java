package app.audio.rewrite;

/**
 * Told when a preview finished playing.
 */
public interface PlaybackCallback {
    void onPlaybackEnded();
}
