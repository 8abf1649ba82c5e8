/*
 * Posts the result of a voice-clone save back to RecordVoiceActivity: action 0 shows the payload
 * as a failure toast, while any other action parses it as a JSON response and finishes the
 * activity with RESULT_OK on code 200, or keeps it open with RESULT_CANCELED otherwise.
 */
package app.ui;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrato.af_pub.activity.RecordVoiceActivity;

public final class SaveResultRunnable
implements Runnable {

    public final int action;
    public final VoiceCallback controller ;
    public final String payload;

    public SaveResultRunnable(VoiceCallback controller, String result, int action) {
        this.action = action;
        this.controller = controller;
        this.payload = result ;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                VoiceCallback controller = this.controller;
                String message = "保存失败: " + this.payload;
                Toast.makeText(controller.activity, message, 0).show();
                return ;
            }
            default: {
                RecordVoiceActivity activity = this.controller.activity;
                // Set before parsing, so the activity counts as saved even when the response
                // reports failure or cannot be parsed.
                activity.isCloneSaved = true;
                try {
                    // Malformed JSON, a non-object body or a missing code or msg field all end in
                    // the catch below.
                    JsonObject json = JsonParser.parseString(this.payload).getAsJsonObject();
                    int code = json.get("code").getAsInt();
                    String cloneResultMessage = json.get("msg").getAsString();
                    Log.d("RecordVoiceActivity", "\u4fdd\u5b58\u63a5\u53e3\u8fd4\u56de code = " + code + ", msg = " + cloneResultMessage);
                    if (code == 200) {
                        // -1 is RESULT_OK; code 200 is the only case that closes the activity.
                        activity.setResult(-1, new Intent());
                        activity.finish();
                        return;
                    }
                    // 0 is RESULT_CANCELED, and the server message is shown in the toast.
                    activity.setResult(0);
                    Toast.makeText(activity, "\u4fdd\u5b58\u5931\u8d25: " + cloneResultMessage, 0).show();
                }
                catch (Exception ex) {
                    Log.e("RecordVoiceActivity", "\u89e3\u6790\u4fdd\u5b58\u54cd\u5e94\u5931\u8d25: " + ex.getMessage());
                    Toast.makeText(activity, "\u4fdd\u5b58\u6570\u636e\u5904\u7406\u5931\u8d25", 0).show();
                    activity.setResult(0);
                }
                return;
            }
        }

    }
}
