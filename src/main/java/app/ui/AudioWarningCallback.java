/*
 * Handles the result of the audio-generation warning. The user's "don't show again" choice is
 * saved to preferences, and then generation continues with the arguments captured when the warning
 * was raised.
 */
package app.ui;

import java.io.File;
import java.util.ArrayList;

import app.core.DialogBuilder;
import app.core3.WarningConfirmListener;

public final class AudioWarningCallback implements WarningConfirmListener {
    @Override
    public final void onWarningResult(boolean dontShowAgain) {
        // Mode 0 is Context.MODE_PRIVATE. The flag is written on every result, so unchecking the
        // box clears an earlier true.
        android.content.SharedPreferences prefs = this.activity.getSharedPreferences("AudioScriptsPrefs", 0);
        prefs.edit().putBoolean("dont_show_audio_warning", dontShowAgain).apply();
        // apply() writes in the background, but the in-memory preferences already hold the new
        // value, so code that checks the flag during generation sees it.
        this.activity.generateAudio(this.texts, this.files, this.indices, this.dialogBuilder, this.requestCode);
    }

    public final BaseAudioScriptsActivity activity;
    public final String[] texts;
    public final File[] files;
    public final ArrayList indices;
    public final DialogBuilder dialogBuilder;
    public final int requestCode;

    public AudioWarningCallback(int requestCode, DialogBuilder dialogBuilder, ArrayList indices, BaseAudioScriptsActivity activity, File[] files, String[] texts) {
        super();
        this.activity = activity;
        this.texts = texts;
        this.files = files;
        this.indices = indices;
        this.dialogBuilder = dialogBuilder;
        this.requestCode = requestCode;
    }
}
