/*
 * Holds the settings for one audio focus request and builds the platform AudioFocusRequest from
 * them once, in the constructor. Equality and hashing use the five settings, not the built
 * request, so two holders with equal settings count as equal.
 */
package app.util;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.os.Handler;

import app.core2.AudioConfig;
import app.media.FocusChangeHandler;

import java.util.Objects;

public final class AudioFocusHolder {

    public final int focusGain;

    public final boolean willPauseWhenDucked;

    public final FocusChangeHandler focusListener;

    public final Handler handler;

    /**
     * Supplies the audio attributes; its platformAttributes must be an
     * android.media.AudioAttributes or the cast in the constructor fails.
     */
    public final AudioConfig attributesProvider;

    public final AudioFocusRequest focusRequest;

    public AudioFocusHolder(final int focusGain, final FocusChangeHandler focusListener, final Handler handler,
            final AudioConfig audioConfig, final boolean willPauseWhenDucked) {

        this.focusGain = focusGain;
        this.handler = handler;
        this.attributesProvider = audioConfig;
        this.willPauseWhenDucked = willPauseWhenDucked;
        this.focusListener = focusListener;

        // Focus changes go to focusListener on the given handler's thread.
        this.focusRequest = new AudioFocusRequest.Builder(this.focusGain)
                                    .setAudioAttributes(
                                            (AudioAttributes) audioConfig.getAttributes().platformAttributes)
                                    .setWillPauseWhenDucked(willPauseWhenDucked)
                                    .setOnAudioFocusChangeListener(focusListener, handler)
                                    .build();

    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AudioFocusHolder)) {
            return false;
        }
        final AudioFocusHolder other = (AudioFocusHolder) obj;
        // focusListener must be non-null because equals is called on it directly; handler and
        // attributesProvider may be null.
        return this.focusGain == other.focusGain
                && this.willPauseWhenDucked == other.willPauseWhenDucked && this.focusListener.equals(
                other.focusListener) && Objects.equals(this.handler, other.handler)
                && Objects.equals(this.attributesProvider, other.attributesProvider);
    }

    @Override
    public final int hashCode() {
        // Hashes the same five fields equals compares, in a fixed order, so equal holders always
        // get equal hashes.
        final Object[] os = new Object[5];
        os[0] = this.focusGain;
        os[1] = this.focusListener;
        os[2] = this.handler;
        os[3] = this.attributesProvider;
        os[4] = this.willPauseWhenDucked;
        return Objects.hash(os);
    }
}
