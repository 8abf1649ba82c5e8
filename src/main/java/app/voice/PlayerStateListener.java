package app.voice;

import app.audio.rewrite.AudioScriptHelper;
import app.audio.rewrite.PlaybackCallback;
import app.core3.Logger;

import app.core2.J_2;

/**
 * Reacts to the end of playback (state 4); {@code kind} selects the target:
 * 0 a {@link DocumentPlaylist}, 1 a {@link VoicePlayer}, anything else an {@link AudioScriptHelper}.
 */
public final class PlayerStateListener implements J_2 {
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
    public final void r(int playbackState) {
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
                    // When the secondary voice finishes, it is torn down with the same V() then
                    // a() pair that VoicePlayer.release uses.
                    player.secondaryPlayer.V();
                    player.secondaryPlayer.a();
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
