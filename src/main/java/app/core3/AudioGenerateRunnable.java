/*
 * Generates voice audio in two steps. Kind 0 downloads audio for the given text into file through
 * the renderer's cache helper. It then posts a copy of itself with kind 1 and the resulting
 * AudioResult to the renderer's handler. Kind 1 updates the UI from that result: on success it
 * sets the text colour to black, starts playback when there is an icon and a list position, and
 * dismisses the progress dialog. On failure it dismisses the dialog and shows a toast chosen by
 * the quota flag.
 */
package app.core3;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.audio.rewrite.PlaybackCallback;
import app.audio.rewrite.AudioScriptHelper;
import app.audio.rewrite.AudioResult;
import app.core.AudioScriptRenderer;

import java.io.File;

public final class AudioGenerateRunnable implements Runnable {
    /**
     * Selects the step: 0 downloads, and any other value handles a finished AudioResult.
     */
    public final int kind;
    public final AudioScriptRenderer renderer;
    /**
     * Holds the text to voice for kind 0 and an AudioResult for the follow-up step. run casts it
     * to match kind, so a mismatched pair throws ClassCastException.
     */
    public final Object payload;
    public final File file;
    public final ImageView imageView;
    /**
     * A value of -1 means no list row. Even a successful result then only recolours the text and
     * dismisses the dialog.
     */
    public final int position;
    public final PlaybackCallback callback;
    public final TextView view;

    public AudioGenerateRunnable(AudioScriptRenderer renderer, Object payload, File file, TextView view, ImageView imageView, int position, PlaybackCallback callback, int kind) {
        this.kind = kind;
        this.renderer = renderer;
        this.payload = payload;
        this.file = file;
        this.view = view;
        this.imageView = imageView;
        this.position = position;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                String text = (String) payload;
                AudioResult result = ((AudioScriptHelper) renderer.cache).downloadAudio(file, true, text);
                ((Handler) renderer.payload).post(new AudioGenerateRunnable(renderer, result, file, view, imageView, position, callback, 1));
            } break;
            default: {
                AudioResult result = (AudioResult) payload;
                // An empty path means generation failed. insufficientQuota then picks which
                // message is shown, and the dialog is dismissed on every branch.
                if (!TextUtils.isEmpty(result.path)) {
                    if (view != null) {
                        view.setTextColor(Color.BLACK);
                    }
                    // Playback needs both an image view and a real position; if either is missing,
                    // playback is skipped without an error.
                    if (imageView != null && position != -1) {
                        renderer.playFile(file, imageView, position, callback);
                    }
                    ((ProgressDialog) renderer.dialog).dismiss();
                } else {
                    // renderer.source must be a BaseActivity here, because it supplies the context
                    // for the toast.
                    app.playback.BaseActivity activity = (app.playback.BaseActivity) renderer.source;
                    if (result.insufficientQuota) {
                        ((ProgressDialog) renderer.dialog).dismiss();
                        Toast.makeText(activity, "语音点数不足，无法生成语音,建议您及时补足语音点数。", Toast.LENGTH_SHORT).show();
                    } else {
                        ((ProgressDialog) renderer.dialog).dismiss();
                        Toast.makeText(activity, "智能语音生成失败，若此错误长期存在，请联系售后人员。", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
