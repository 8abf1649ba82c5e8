/*
 * Runs a confirmed action chosen by kind. onConfirm casts target to the activity of that kind and
 * data to its argument, then calls that activity's save or add method. Kind 10 is the only branch
 * that calls the server: it posts the voice id for deletion and hands the outcome, with a status
 * code, to DeleteVoiceTask on the main thread.
 */
package app.ui;

import com.garrato.af_pub.activity.AddScriptActivity;
import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;
import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;
import com.garrato.af_pub.activity.AiProductDescScriptsActivity;
import com.garrato.af_pub.activity.AiPromotionScriptsActivity;
import com.garrato.af_pub.activity.AiRoomMsgScriptsActivity;
import com.garrato.af_pub.activity.AiTransitionScriptsActivity;
import com.garrato.af_pub.activity.TranscriptScriptActivity;
import com.garrato.af_pub.activity.VoiceActivity;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.ArrayList;

import app.core3.ActionCallback;
import app.core3.HttpUtils;
import app.core3.ResponseCallback;

/**
 * "Save anyway" and delete confirmations: 0 saves the script of AddScriptActivity; 1-6 and 9 add
 * the chosen AI scripts to the plan; 10 deletes a cloned voice on the server. Kind 11 only carries
 * a room question's service and message to the answer; as a web result holder, target is the
 * JSONObject[1] slot and data the latch.
 */
public final class ConfirmClickListener implements ActionCallback {
    /**
     * target and data are untyped, and what they hold depends on kind.
     */
    public final Object target;
    public final int kind;
    public final Object data;

    public ConfirmClickListener(Object target, int kind, Object data) {
        this.target = target;
        this.kind = kind;
        this.data = data;
    }

    @Override
    public void onConfirm() {
        switch (kind) {
            // For kind 0, data is the script text; for kinds 1 to 6 and 9 it is a list.
            case 0:
                ((AddScriptActivity) target).saveScript((String) data);
                return;
            case 1:
                ((AiAfterSaleScriptsActivity) target).addScripts((ArrayList<String>) data);
                return;
            case 2:
                ((AiCustomizeScriptsActivity) target).saveScripts((ArrayList<String>) data);
                return;
            case 3:
                ((AiProductDescScriptsActivity) target).addScripts((ArrayList<String>) data);
                return;
            case 4:
                ((AiPromotionScriptsActivity) target).addScripts((ArrayList<String>) data);
                return;
            case 5:
                ((AiRoomMsgScriptsActivity) target).addSelectedWords((ArrayList) data);
                return;
            case 6:
                ((AiTransitionScriptsActivity) target).addScriptsToPlan((ArrayList) data);
                return;
            case 9:
                ((TranscriptScriptActivity) target).saveScripts((ArrayList) data);
                return;
            case 10: {
                VoiceActivity activity = (VoiceActivity) target;
                VoiceItem item = (VoiceItem) data;
                JsonObject body = new JsonObject();
                // The request body is a JSON object whose only field is audioId.
                body.addProperty("audioId", item.id);
                HttpUtils.postJson("/api/audio/delete", body.toString(), new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Success reports the code 200 with no body, so DeleteVoiceTask can tell
                        // it apart from a failure by the code.
                        activity.runOnUiThread(new DeleteVoiceTask(activity, 200, item, null));
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // On failure the message is wrapped under "msg" and passed along with the
                        // real error code.
                        JSONObject response = new JSONObject();
                        try {
                            response.put("msg", message);
                        } catch (org.json.JSONException ignored) {
                            // "msg" is a valid key.
                        }
                        // runOnUiThread runs the task on the main thread, and runs it at once if
                        // the call is already on that thread.
                        activity.runOnUiThread(new DeleteVoiceTask(activity, code, item, response));
                    }
                });
                return;
            }
            // Kinds 7, 8 and 11, and any other value, end here and do nothing.
            default:
        }
    }
}
