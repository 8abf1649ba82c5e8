package app.voice;

import app.audio.rewrite.AudioScriptHelper;
import app.audio.rewrite.PlaybackCallback;
import app.core3.Logger;

import androidx.media3.common.Player;

/**
 * Reacts to the end of playback (state 4); {@code kind} selects the target:
 * 0 a {@link DocumentPlaylist}, 1 a {@link VoicePlayer}, anything else an {@link AudioScriptHelper}.
 */
public final class PlayerStateListener implements Player.Listener {
    public final int kind;
    public final Object target;

    public PlayerStateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Only state 4 triggers work. Other states are ignored, apart from the log line for the
     * default kind.
     */
    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        switch (kind) {
            case 0:
                if (playbackState == 4) {
                    // Chaining to playNext keeps the playlist running, and it reshuffles once its
                    // queue empties.
                    DocumentPlaylist self = (DocumentPlaylist) target;
                    self.playNext();
                }
                return;
            case 1:
                if (playbackState == 4) {
                    VoicePlayer player = (VoicePlayer) target;
                    // When the secondary voice finishes, it is stopped and emptied the way
                    // VoicePlayer.release does.
                    player.secondaryPlayer.stop();
                    player.secondaryPlayer.clearMediaItems();
                }
                return;
            default:
                Logger.verbose("ScriptsAudioHelper", String.format("Player state changed: %d", playbackState));
                if (playbackState == 4) {
                    // playbackCallback may be unset, in which case the end of playback is only
                    // logged.
                    PlaybackCallback callback = ((AudioScriptHelper) target).playbackCallback;
                    if (callback != null) {
                        callback.onPlaybackEnded();
                    }
                }
                return;
        }
    }
}
