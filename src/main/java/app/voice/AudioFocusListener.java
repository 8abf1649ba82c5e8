/*
 * Serves as the focus-change callback that MusicPlayer attaches to its audio focus request.
 */
package app.voice;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Focus changes are ignored.
    }
}
