/*
 * Receives the result of an AI script generation request for AiCustomizeScriptsActivity. onSuccess
 * appends the returned scripts to the activity's placeholderList, posts a progress update and
 * calls batchGenerate. A parse error, or onFailure, instead posts CustomizeUiTask with code 2 plus
 * a further runnable that refers back to this handler. onChanged refreshes the add button from
 * whether any item is checked.
 */
package app.ui;

import android.util.Log;

import app.core3.ResponseCallback;
import app.settings.ChangeListener;
import app.task.ActionRunnable;
import app.text.DispatchRunnable;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;

public final class ScriptResponseHandler implements ChangeListener, ResponseCallback {
    public final AiCustomizeScriptsActivity activity;

    public ScriptResponseHandler(AiCustomizeScriptsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        AiCustomizeScriptsActivity activity = this.activity;
        int i = AiCustomizeScriptsActivity.defaultIndex;
        // The add button state follows hasChecked(), which is recomputed on each change
        // notification.
        activity.updateAddButton(activity.hasChecked());
    }

    // 生成成功回调
    @Override
    public void onSuccess(String str) {
        AiCustomizeScriptsActivity activity = this.activity;
        try {
            JsonObject asJsonObject = JsonParser.parseString(str).getAsJsonObject();
            Log.d("AiProductDescScriptsActivity", "生成成功: " + asJsonObject);
            for (JsonElement jsonElement : asJsonObject.getAsJsonObject("data").getAsJsonArray("scripts")) {
                activity.placeholderList.add(jsonElement.getAsString());
            }
            // usedQuota becomes the total list size, not this batch's count: 3 scripts already
            // held plus 3 received gives 6.
            activity.usedQuota = activity.placeholderList.size();
            activity.runOnUiThread(new ScriptProgressRunnable(activity, activity.usedQuota, activity.totalQuota, 1));
            activity.batchGenerate();
        } catch (Exception e) {
            // Scripts added before the exception stay in placeholderList, since nothing here
            // removes them.
            Log.e("AiProductDescScriptsActivity", "解析响应数据失败", e);
            AiCustomizeScriptsActivity activity2 = this.activity;
            int i = AiCustomizeScriptsActivity.defaultIndex;
            activity2.getClass();
            activity.runOnUiThread(new CustomizeUiTask(activity2, 2));
            activity.runOnUiThread(new DispatchRunnable(16, this));
        }
    }

    @Override
    public void onFailure(int i, String str) {
        Log.d("AiProductDescScriptsActivity", "onFailure: " + str);
        AiCustomizeScriptsActivity activity = this.activity;
        int i2 = AiCustomizeScriptsActivity.defaultIndex;
        activity.getClass();
        activity.runOnUiThread(new CustomizeUiTask(activity, 2));
        activity.runOnUiThread(new ActionRunnable(this, 12, str));
    }
}
