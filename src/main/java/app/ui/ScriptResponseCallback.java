package app.ui;

import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.core3.Logger;
import app.core3.ResponseCallback;
import app.task.ActionRunnable;
import app.text.DispatchRunnable;

/**
 * Response of one after-sale generation batch ({"data":{"scripts":[...]}}). Kind 0 is the
 * validity request and kind 1 the policy request. Each batch is added to pendingScripts and the
 * next batch is fetched; fetchScripts shows the results once the requested count is reached.
 */
public final class ScriptResponseCallback implements ResponseCallback {
    public final AiAfterSaleScriptsActivity activity;
    public final int kind;

    public ScriptResponseCallback(AiAfterSaleScriptsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onSuccess(String response) {
        JsonArray scripts;
        try {
            JsonObject data = JsonParser.parseString(response).getAsJsonObject().getAsJsonObject("data");
            scripts = data.getAsJsonArray("scripts");
            if (data.has("usedTemplateIds")) {
                activity.templateIds = data.get("usedTemplateIds").getAsString();
            }
        } catch (Exception e) {
            Logger.error("AiAfterScriptsActivity", "解析响应数据失败: " + e);
            activity.hideLoading();
            activity.runOnUiThread(new DispatchRunnable(kind == 0 ? 13 : 14, this));
            return;
        }
        for (JsonElement script : scripts) {
            activity.pendingScripts.add(script.getAsString());
        }
        activity.existingCount = activity.pendingScripts.size();
        activity.runOnUiThread(() -> activity.hintLabel.setText(activity.existingCount + "/" + activity.maxScripts));
        if (scripts.size() == 0) {
            // An empty batch would ask again forever; show what there is.
            activity.hideLoading();
            activity.runOnUiThread(new DelayedRunnable(activity, 3));
        } else {
            activity.fetchScripts();
        }
    }

    @Override
    public void onFailure(int code, String message) {
        activity.hideLoading();
        activity.runOnUiThread(new ActionRunnable(this, kind == 0 ? 8 : 9, message));
    }
}
