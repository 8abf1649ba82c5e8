package android.support.v4.media.session;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garrato.af_pub.activity.RecordVoiceActivity;
import com.google.gson.JsonObject;

import app.core3.HttpUtils;
import app.core3.ResponseCallback;
import app.core3.VoiceResultCallback;
import app.task.ActionRunnable;

/**
 * The app's small callbacks (despite the package, this is app code): 14 and 15 put recognised
 * speech into a text field (b the screen or panel, c the field); 16 takes the server's answer to a
 * voice-clone upload (c the recording screen, b the recording); 18 holds a Q&A row's views (b title, c lines).
 */
public final class p_2 implements VoiceResultCallback, ResponseCallback {
    public final int kind;
    public Object b;
    public Object c;

    public p_2(Object b, Object c, int kind, boolean unused) {
        this.kind = kind;
        // The clone upload is built as (screen, recording); its handlers read the screen from c.
        this.b = kind == 16 ? c : b;
        this.c = kind == 16 ? b : c;
    }

    /** A document of a picked folder: b the context, c the document's Uri. */
    public p_2(Object b, int kind, Object c) {
        this.kind = kind;
        this.b = b;
        this.c = c;
    }

    public p_2(int kind, boolean unused) {
        this.kind = kind;
    }

    /**
     * Inserts the recognised text at the cursor.
     */
    @Override
    public void onResult(String text) {
        EditText editText = (EditText) c;
        int cursor = Math.max(editText.getSelectionStart(), 0);
        editText.getText().insert(cursor, text);
    }

    @Override
    public void showError(String message) {
        View view = (View) c;
        Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Kind 16: the clone is ready; its id lets the user hear and save it.
     */
    @Override
    public void onSuccess(String response) {
        RecordVoiceActivity activity = (RecordVoiceActivity) c;
        JsonObject data = HttpUtils.gson.fromJson(response, JsonObject.class).getAsJsonObject("data");
        String audioId = data.get("audioId").getAsString();
        activity.runOnUiThread(() -> {
            activity.audioId = audioId;
            activity.isCloneInProgress = false;
            activity.dismissLoading();
            activity.formLayout.setVisibility(View.VISIBLE);
            Toast.makeText(activity, "克隆成功", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onFailure(int code, String message) {
        ((RecordVoiceActivity) c).runOnUiThread(new ActionRunnable(this, 21, message));
    }
}
