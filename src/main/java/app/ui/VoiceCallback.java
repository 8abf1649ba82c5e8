/*
 * Receives the outcome of a RecordVoiceActivity request and moves its handling onto the UI thread
 * via runOnUiThread. Kind 0 sends both outcomes to a VoiceResultTask: success as kind 0 with the
 * response body, and failure as kind 1 with the error message. Every other kind sends them to a
 * SaveResultRunnable, with failure as 0 and success as 1.
 */
package app.ui;

import com.garrato.af_pub.activity.RecordVoiceActivity;

import app.core3.ResponseCallback;

public final class VoiceCallback implements ResponseCallback {

    public final int kind;

    public final RecordVoiceActivity activity;

    public VoiceCallback(RecordVoiceActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onFailure(int code, String message) {
        switch (this.kind) {
            case 0:
                VoiceResultTask voiceResultTask = new VoiceResultTask(this, message, 1);
                activity.runOnUiThread(voiceResultTask);
                break;
            default:
                SaveResultRunnable saveResultRunnable = new SaveResultRunnable(this, message, 0);
                activity.runOnUiThread(saveResultRunnable);
                break;
        }
    }

    @Override
    public final void onSuccess(String response) {
        switch (this.kind) {
            case 0:
                // Before the result is queued, the play icon is reset and the loading indicator
                // dismissed, so the queued task only has to parse the response and start playback.
                RecordVoiceActivity recordVoiceActivity = this.activity;
                recordVoiceActivity.playIcon.setImageResource(2131165449);
                recordVoiceActivity.setPlayIcon(false);
                recordVoiceActivity.dismissLoading();
                VoiceResultTask voiceResultTask = new VoiceResultTask(this, response, 0);
                recordVoiceActivity.runOnUiThread(voiceResultTask);
                break;
            default:
                SaveResultRunnable saveResultRunnable = new SaveResultRunnable(this, response, 1);
                this.activity.runOnUiThread(saveResultRunnable);
                break;
        }
    }
}
