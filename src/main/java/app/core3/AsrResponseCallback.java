/*
 * Handles the reply to the speech-recognition upload. It first pads the wait so the waiting dialog
 * stays up for about half a second from the request start. It then parses the JSON reply and posts
 * either the recognized text or an error to the caller's handler, and finally dismisses the
 * dialog.
 */
package app.core3;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public final class AsrResponseCallback implements ResponseCallback {
    public final Handler handler;
    public final VoiceResultCallback callback;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final long startTimeMs;

    public AsrResponseCallback(long startTimeMs, Handler handler, VoiceResultCallback callback, androidx.appcompat.app.AlertDialog dialog) {
        this.startTimeMs = startTimeMs;
        this.handler = handler;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(String result) {
        // startTimeMs is taken just after the waiting dialog is shown. For example, a reply after
        // 120 ms sleeps another 380 ms, so the dialog is visible for about 500 ms in total.
        long elapsedTime = System.currentTimeMillis() - startTimeMs;
        if (elapsedTime > 0L) {
            AppUtils.sleep(500L - elapsedTime);
        }

        try {
            JSONObject json = new JSONObject(result);
            int code = json.getInt("code");
            if (code == 200) {
                final String text = json.getString("data");
                // Posting hands the text on to the handler's thread rather than the thread that
                // delivered the reply.
                handler.post(new app.live.task.TaskRunnable(callback, 21, text));
            }
        } catch (JSONException e) {
            Logger.errorWithException("VoiceInputHelper", "Error Paring ASR Result: ", e);
            handler.post(new ErrorRunnable(callback, 1));
        } finally {
            // The finally block dismisses the dialog on every path: a 200 code, any other code and
            // a JSON parse error alike.
            dialog.dismiss();
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        Logger.error("VoiceInputHelper", "ASR request error: " + errorMessage);
        ErrorRunnable errorTask = new ErrorRunnable(callback, 0);
        handler.post(errorTask);
        dialog.dismiss();
    }
}
