/*
 * Runs once the user answers the audio warning prompt. It saves the don't-show-again choice under
 * dont_show_audio_warning in the AudioScriptsPrefs preferences. It then starts generation with the
 * same text, file, views, position and callback it was built with.
 */
package app.core3;

import android.widget.ImageView;
import android.widget.TextView;

import app.audio.rewrite.PlaybackCallback;
import app.core.AudioScriptRenderer;

import java.io.File;

public final class AudioWarningConfirmListener implements WarningConfirmListener {
    public final AudioScriptRenderer renderer;
    public final File file;
    public final TextView view;
    public final ImageView imageView;
    public final int position;
    public final PlaybackCallback callback;
    public final String text;

    public AudioWarningConfirmListener(AudioScriptRenderer renderer, String text, File file, TextView view, ImageView imageView, int position, PlaybackCallback callback) {
        this.renderer = renderer;
        this.text = text;
        this.file = file;
        this.view = view;
        this.imageView = imageView;
        this.position = position;
        this.callback = callback;
    }

    @Override
    public void onWarningResult(boolean hide) {
        ((app.playback.BaseActivity) renderer.source).getSharedPreferences("AudioScriptsPrefs", 0)
                .edit().putBoolean("dont_show_audio_warning", hide).apply();
        // Generation starts whatever the flag's value. apply() writes the preference
        // asynchronously, so this call does not wait for the write to reach storage.
        renderer.generate(text, file, view, imageView, position, callback);
    }
}
