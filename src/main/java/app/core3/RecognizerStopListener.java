/*
 * Ends a voice recording when the dialog button is tapped and sends it for recognition. It clears
 * pending handler work, stops and releases the recorder, and checks that the audio file exists. It
 * then shows a waiting dialog that cannot be cancelled and uploads the file to /api/ai/asr.
 * AsrResponseCallback handles the reply and shares the handler, the result callback and that
 * dialog, which it dismisses once the request ends.
 */
package app.core3;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Handler;

import app.core.DialogBuilder;
import app.playback.DialogParams;

import java.io.File;

public final class RecognizerStopListener implements DialogInterface.OnClickListener {
    public final Handler handler;
    public final MediaRecorder recorder;
    public final Activity activity;
    public final String audioPath;
    public final VoiceResultCallback resultCallback;

    public RecognizerStopListener(Handler handler, MediaRecorder recorder, Activity activity,
            String audioPath, VoiceResultCallback resultCallback) {
        this.handler = handler;
        this.recorder = recorder;
        this.activity = activity;
        this.audioPath = audioPath;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passing null as the token removes every pending callback and message on this handler,
        // not only ones posted by this class.
        handler.removeCallbacksAndMessages(null);

        // If stop() throws, the error is logged, reset() and release() still run, and the
        // flow goes on to the file check.
        try {
            recorder.stop();
            recorder.reset();
            recorder.release();
        } catch (Exception e) {
            Logger.errorWithException("VoiceInputHelper", "Error finishing recorder", e);
            recorder.reset();
            recorder.release();
        }
        dialog.dismiss();

        File audioFile = new File(audioPath);
        // A missing file is reported through showError, and the method stops here without a
        // waiting dialog or an upload.
        if (!audioFile.exists()) {
            Logger.error("VoiceInputHelper", "Record file does not exist.");
            resultCallback.showError("录音失败，请重试");
            return;
        }

        DialogBuilder builder = new DialogBuilder(activity, 2131821103);
        DialogParams params = (DialogParams) builder.data;
        params.title = "识别中，请稍候…";
        params.view = null;
        params.viewLayoutResId = 2131427399;
        androidx.appcompat.app.AlertDialog requestDialog = builder.createDialog();
        requestDialog.setOnShowListener(new DialogShowListener(requestDialog, activity, 1));
        // Touching outside the dialog and pressing back are both disabled, so the dialog closes
        // only when AsrResponseCallback dismisses it.
        requestDialog.setCanceledOnTouchOutside(false);
        requestDialog.setCancelable(false);
        requestDialog.show();

        // The time is taken after show(), so AsrResponseCallback measures from when the dialog
        // appeared.
        long startTime = System.currentTimeMillis();
        HttpUtils.uploadFile("/api/ai/asr", audioFile,
                new AsrResponseCallback(startTime, handler, resultCallback, requestDialog));
    }
}
