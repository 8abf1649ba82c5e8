/*
 * Applies a VoiceCallback result on the UI thread. Kind 0 takes the value as a JSON response,
 * swaps the form for the result panel, stores data.trialUrl as the activity's playback path and
 * starts playback. Any other kind takes the value as an error message, shows it as a toast and
 * resets the play icon and loading state.
 */
package app.ui;

import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonParser;
import com.garrato.af_pub.activity.RecordVoiceActivity;

public final class VoiceResultTask implements Runnable {

    public final int kind;

    public final VoiceCallback owner;

    public final String value;

    public VoiceResultTask(VoiceCallback owner, String value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                VoiceCallback callback = this.owner;
                int state = RecordVoiceActivity.STATE_IDLE;
                RecordVoiceActivity recordVoiceActivity = callback.activity;
                String response = this.value;
                Log.d("RecordVoiceActivity", "handleTrialSuccess: \u8bd5\u542c\u63a5\u53e3\u6210\u529f\u8fd4\u56de" + response);
                // 8 is View.GONE and 0 is View.VISIBLE; the swap happens before parsing, so the
                // result panel stays shown even when the catch below runs.
                recordVoiceActivity.formLayout.setVisibility(8);
                recordVoiceActivity.resultLayout.setVisibility(0);
                try {
                    // Expects a body shaped like {"data":{"trialUrl":...}}. A non-JSON body, a
                    // missing data object or a missing or null trialUrl throws and lands in the
                    // catch, leaving playbackPath unchanged, so playRecording runs only after a
                    // URL has been stored.
                    recordVoiceActivity.playbackPath = JsonParser.parseString(response).getAsJsonObject().getAsJsonObject("data").get("trialUrl").getAsString();
                    Log.d("RecordVoiceActivity", "\u8bd5\u542c\u751f\u6210\u6210\u529f\uff0cURL: " + recordVoiceActivity.playbackPath);
                    recordVoiceActivity.playRecording();
                } catch (Exception e) {
                    Log.e("RecordVoiceActivity", "\u89e3\u6790\u8bd5\u542c\u54cd\u5e94\u5931\u8d25: " + e.getMessage());
                    Toast.makeText(recordVoiceActivity, "\u8bd5\u542c\u6570\u636e\u5904\u7406\u5931\u8d25", 0).show();
                    recordVoiceActivity.setPlayIcon(false);
                }
                break;
            }
            default: {
                RecordVoiceActivity recordVoiceActivity = this.owner.activity;
                Toast.makeText(recordVoiceActivity, this.value, 0).show();
                int state = RecordVoiceActivity.STATE_IDLE;
                recordVoiceActivity.setPlayIcon(false);
                recordVoiceActivity.dismissLoading();
                break;
            }
        }
    }
}
