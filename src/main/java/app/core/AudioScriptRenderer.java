/*
 * Plays spoken audio for a text item, generating the audio file first when no cached file exists.
 * The activity, a main-thread handler, a progress dialog and the AudioScriptHelper are stored in
 * the untyped fields and cast back on each use. speak() is the entry point. It either stops the
 * item already playing, plays a cached file, or routes through a cost-warning dialog into
 * generate(). generate() runs the work on a background executor. The static playingIndex is shared
 * by every instance and marks which list position is currently playing, with -1 meaning none.
 */
package app.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


import app.core3.AppUtils;
import app.core3.AudioGenerateRunnable;
import app.core3.AudioWarningConfirmListener;

import app.audio.rewrite.AudioScriptHelper;
import app.audio.rewrite.PlaybackCallback;

import app.playback.BaseActivity;

import app.task.PlaybackEndListener;


import app.dialog.ConfirmAction;


import app.text.StringJoiner;





public final class AudioScriptRenderer {
    /**
     * Static, so starting playback from one renderer changes what stop() and speak() see in every
     * other instance.
     */
    public static int playingIndex = -1;
    public final int kind;
    public Object payload;
    public Object source;
    public Object executor;
    public Object dialog;
    public Object cache;

    public AudioScriptRenderer(BaseActivity activity, AudioScriptHelper audioScriptHelper) {
        kind = 3;
        payload = new Handler(Looper.getMainLooper());
        source = activity;
        cache = audioScriptHelper;
        // The progress dialog is built once and reused. generate() shows it and playFile()
        // dismisses it.
        dialog = new ProgressDialog(activity, 2131821103);
        ((ProgressDialog) dialog).setMessage("正在生成语音...");
        ((ProgressDialog) dialog).setCancelable(false);
        ((ProgressDialog) dialog).setProgressStyle(0);
    }

    public void generate(String text, File file, TextView textView, ImageView imageView, int position, PlaybackCallback playbackCallback) {
        // The single-thread executor is created lazily on first use. Later generations queue
        // behind each other instead of running in parallel.
        if (((ExecutorService) executor) == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        ((ProgressDialog) dialog).show();
        ((ExecutorService) executor).execute(new AudioGenerateRunnable(this, text, file, textView, imageView, position, playbackCallback, 0));
    }

    public void speak(String text, TextView textView, ImageView imageView, int position, PlaybackCallback playbackCallback) {
        // Tapping the position that is already playing acts as a toggle: playback stops, its icon
        // is reset, and nothing new starts.
        if (playingIndex == position) {
            stop(imageView);
            return;
        }
        // The helper maps the text to its audio file. An existing file is treated as already
        // generated, which skips both the warning and the generation cost.
        File audioFile = ((AudioScriptHelper) cache).getAudioFile(text, true);
        if (audioFile.exists()) {
            playFile(audioFile, imageView, position, playbackCallback);
            return;
        }
        Context context = (BaseActivity) source;
        // The warning appears unless the "dont_show_audio_warning" preference is true. The
        // listener carries every argument so that confirming can continue into generation with the
        // same item.
        if (!context.getSharedPreferences("AudioScriptsPrefs", 0).getBoolean("dont_show_audio_warning", false)) {
            AudioWarningConfirmListener audioWarningConfirmListener = new AudioWarningConfirmListener(this, text, audioFile, textView, imageView, position, playbackCallback);
            AppUtils.showDialogWithOptionalCheckbox(context, "提示", "生成语音将消耗语音额度，是否继续？", "继续", "取消", true, new ConfirmAction(7, audioWarningConfirmListener), null);
        } else {
            generate(text, audioFile, textView, imageView, position, playbackCallback);
        }
    }

    /**
     * Generates audio for a text without binding it to a list position. It passes a null icon,
     * index -1 and no callback, so nothing is marked as playing.
     */
    public void prepare(TextView textView, String text) {
        // Any current playback is released first. The null argument means no icon is reset.
        stop(null);
        File audioFile = ((AudioScriptHelper) cache).getAudioFile(text, true);
        Context context = (BaseActivity) source;
        if (!context.getSharedPreferences("AudioScriptsPrefs", 0).getBoolean("dont_show_audio_warning", false)) {
            AudioWarningConfirmListener warningCallback = new AudioWarningConfirmListener(this, text, audioFile, textView, null, -1, null);
            AppUtils.showDialogWithOptionalCheckbox(context, "提示", "生成语音将消耗语音额度，是否继续？", "继续", "取消", true, new ConfirmAction(7, warningCallback), null);
        } else {
            generate(text, audioFile, textView, null, -1, null);
        }
    }

    /**
     * Records the index before playback starts, so a speak() call for the same index during
     * playback is seen as a stop request.
     */
    public void playFile(File file, ImageView imageView, int index, PlaybackCallback playbackCallback) {
        stop(null);
        playingIndex = index;
        ((AudioScriptHelper) cache).play(new File[]{file}, new PlaybackEndListener(index, imageView, playbackCallback));
        imageView.setImageResource(2131165303);
        ((ProgressDialog) dialog).dismiss();
    }

    public void stop(ImageView imageView) {
        // With playingIndex at -1 nothing happens. Repeated calls are harmless, and the icon is
        // left unchanged.
        if (playingIndex != -1) {
            ((AudioScriptHelper) cache).releasePlayer();
            playingIndex = -1;
            if (imageView != null) {
                imageView.setImageResource(2131165469);
            }
        }
    }

}
