package app.shared;

import android.app.Dialog;

import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import app.control.TimestampedItem;
import app.core3.HttpUtils;
import app.core3.ResponseCallback;
import app.task.ActionRunnable;
import app.ui.PendingTask;

/**
 * Two jobs under one name. Kind 9 keeps the overlay's error records: items lists them, pendingItems
 * holds the ones not yet seen, adapter and view show them. The other constructor takes the reply
 * of /api/script/polish for the custom-info editor and opens the polished text for review.
 */
public final class ScriptPolishCallback implements ResponseCallback {
    public final int kind;
    public final ArrayList items = new ArrayList();
    public final ArrayList pendingItems = new ArrayList();
    public Object adapter;
    public Object view;
    public final AiCustomizeScriptsActivity activity;
    public final Dialog dialog;
    public final String title;
    public final String content;

    public ScriptPolishCallback(int kind) {
        this.kind = kind;
        this.activity = null;
        this.dialog = null;
        this.title = null;
        this.content = null;
    }

    public ScriptPolishCallback(AiCustomizeScriptsActivity activity, Dialog dialog, String title, String content) {
        this.kind = 0;
        this.activity = activity;
        this.dialog = dialog;
        this.title = title;
        this.content = content;
    }

    /**
     * Adds an error with this code, or moves the one already listed to now.
     */
    public static void addEntry(int code, String text, ArrayList list) {
        for (Object entry : list) {
            if (((TimestampedItem) entry).code == code) {
                ((TimestampedItem) entry).timestamp = System.currentTimeMillis();
                return;
            }
        }
        list.add(new TimestampedItem(code, text));
    }

    @Override
    public void onSuccess(String response) {
        JsonElement data = HttpUtils.gson.fromJson(response, JsonObject.class).get("data");
        String polished = data.isJsonPrimitive() ? data.getAsString() : data.getAsJsonObject().get("content").getAsString();
        activity.runOnUiThread(() -> {
            dialog.dismiss();
            new PendingTask(this, title, polished, polished, 0).run();
        });
    }

    @Override
    public void onFailure(int code, String message) {
        activity.runOnUiThread(() -> {
            dialog.dismiss();
            new ActionRunnable(this, 11, message).run();
        });
    }
}
