/*
 * Routes network and voice-input callbacks to whichever screen created the dispatcher, choosing
 * behaviour by the integer kind and casting the payload to that screen's type. onSuccess parses
 * the response body (Gson for the script generators, org.json for the voice list and recommended
 * Q&A), stores results on the activity, then queues follow-up runnables through runOnUiThread.
 * onFailure queues the matching error runnables. onResult and showError serve text-insertion
 * screens, and onMenuItemSelected handles a plan list's popup menu. Kind and payload must be
 * paired at construction, because every branch casts payload without checking and a mismatch
 * raises ClassCastException.
 */
package app.core2;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;


import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrato.af_pub.activity.AddScriptActivity;
import com.garrato.af_pub.activity.AiProductDescScriptsActivity;
import com.garrato.af_pub.activity.AiPromotionScriptsActivity;
import com.garrato.af_pub.activity.AiRoomMsgScriptsActivity;
import com.garrato.af_pub.activity.AiTransitionScriptsActivity;
import com.garrato.af_pub.activity.CreateProductInfo;
import com.garrato.af_pub.activity.LoginActivity;
import com.garrato.af_pub.activity.ReferenceQaActivity;
import com.garrato.af_pub.activity.SettingsActivity;
import com.garrato.af_pub.activity.TranscriptScriptActivity;
import com.garrato.af_pub.activity.VoiceActivity;
import com.garrato.af_pub.fragment.HomeFragmentPlan;
import com.garrato.af_pub.plans.PlanAbstract;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfoAdapter;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.task.ActionRunnable;
import app.task.DispatchTask;
import app.settings.PlanListAdapter;
import app.text.DispatchRunnable;
import app.ui.LoginResponseTask;
import app.ui.PendingAction;
import app.ui.ProductDescRefreshTask;
import app.ui.PromotionRefreshTask;
import app.ui.ScriptProgressRunnable;
import app.ui.TaskRunnable;
import app.ui.TransitionTask;
import app.ui.UiRefreshRunnable;
import app.ui.VoiceListRefreshTask;
import app.core3.Logger;
import app.core3.ResponseCallback;
import app.core3.VoiceResultCallback;
import app.plan.PlanManager;
import app.text.StringJoiner;

public class CallbackDispatcher implements VoiceResultCallback, ResponseCallback {
    /**
     * Selects the branch in every callback: 7 for the add-script editor, and 8–11 and 13–16 for
     * the listed activities. Any other value falls to each switch's default branch: the voice
     * list, the product-info editor, or the plan menu.
     */
    public final int kind;
    /**
     * Screen or menu context that the callbacks act on; its runtime type must match what the
     * kind's branch casts it to.
     */
    public Object payload;

    public CallbackDispatcher(int i, Object obj) {
        this.kind = i;
        this.payload = obj;
    }

    @Override
    public void onSuccess(String str) {
        // Each branch returns right after handling, so no case falls through; the default sits
        // mid-switch but still only catches kinds without a case label.
        switch (this.kind) {
            case 8:
                final AiProductDescScriptsActivity aiProductDescScriptsActivity = (AiProductDescScriptsActivity) this.payload;
                try {
                    // A malformed body, a missing data, scripts or usedTemplateIds member, or a
                    // non-string element all throw inside this try (a missing member yields null
                    // and then a NullPointerException). So does anything thrown by requestExpand,
                    // so every one of these takes the catch path.
                    JsonObject asJsonObject = JsonParser.parseString(str).getAsJsonObject();
                    JsonObject asJsonObject2 = asJsonObject.getAsJsonObject("data");
                    JsonArray asJsonArray = asJsonObject2.getAsJsonArray("scripts");
                    aiProductDescScriptsActivity.usedTemplateIds = asJsonObject2.get("usedTemplateIds").getAsString();
                    for (JsonElement jsonElement : asJsonArray) {
                        // Scripts are appended to the existing list rather than replacing it, so
                        // counts accumulate across batches: 2 already stored plus 3 returned gives
                        // size 5.
                        aiProductDescScriptsActivity.unusedList.add(jsonElement.getAsString());
                    }
                    int size = aiProductDescScriptsActivity.unusedList.size();
                    aiProductDescScriptsActivity.existingCount = size;
                    // Progress is reported as collected versus wanted, e.g. 5 of totalCount; the
                    // trailing number differs per branch, from 2 to 6.
                    aiProductDescScriptsActivity.runOnUiThread(new ScriptProgressRunnable(aiProductDescScriptsActivity, size, aiProductDescScriptsActivity.totalCount, 2));
                    // Called directly rather than through runOnUiThread, after the progress update
                    // has been handed over.
                    aiProductDescScriptsActivity.requestExpand();
                } catch (Exception e) {
                    Logger.errorWithException("AiProductDescScriptsActivity", "解析响应数据失败", e);
                    ProductDescRefreshTask productDescRefreshTask = new ProductDescRefreshTask(aiProductDescScriptsActivity, 0);
                    int i = AiProductDescScriptsActivity.INITIAL_POS;
                    // The refresh task with 0 is handed over first and the runnable tagged 17
                    // second, and they run in that order.
                    aiProductDescScriptsActivity.runOnUiThread(productDescRefreshTask);
                    aiProductDescScriptsActivity.runOnUiThread(new DispatchRunnable(17, this));
                }
                return;
            case 9:
                final AiPromotionScriptsActivity aiPromotionScriptsActivity = (AiPromotionScriptsActivity) this.payload;
                try {
                    JsonObject asJsonObject3 = JsonParser.parseString(str).getAsJsonObject().getAsJsonObject("data");
                    JsonArray asJsonArray2 = asJsonObject3.getAsJsonArray("scripts");
                    // Same shape as kind 8, but the template ids and items go to the promotion
                    // screen's fields and the next call is generateBatch.
                    aiPromotionScriptsActivity.templateIds = asJsonObject3.get("usedTemplateIds").getAsString();
                    for (JsonElement jsonElement2 : asJsonArray2) {
                        aiPromotionScriptsActivity.pendingItems.add(jsonElement2.getAsString());
                    }
                    int size2 = aiPromotionScriptsActivity.pendingItems.size();
                    aiPromotionScriptsActivity.currentCount = size2;
                    aiPromotionScriptsActivity.runOnUiThread(new ScriptProgressRunnable(aiPromotionScriptsActivity, size2, aiPromotionScriptsActivity.targetCount, 3));
                    aiPromotionScriptsActivity.generateBatch();
                } catch (Exception e2) {
                    Logger.errorWithException("AiPromotionScriptsActivity", "解析响应数据失败", e2);
                    PromotionRefreshTask promotionRefreshTask = new PromotionRefreshTask(aiPromotionScriptsActivity, 0);
                    aiPromotionScriptsActivity.runOnUiThread(promotionRefreshTask);
                    aiPromotionScriptsActivity.runOnUiThread(new DispatchRunnable(18, this));
                }
                return;
            case 10:
                final AiRoomMsgScriptsActivity aiRoomMsgScriptsActivity = (AiRoomMsgScriptsActivity) this.payload;
                try {
                    // Room messages live under data.messages and carry no usedTemplateIds.
                    JsonArray asJsonArray3 = JsonParser.parseString(str).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("messages");
                    Logger.debug("AiRoomMsgScriptsActivity", "onSuccess: " + asJsonArray3.size());
                    // An empty array leaves the list and progress untouched, yet
                    // generateBatchMessages below still runs.
                    if (!asJsonArray3.isEmpty()) {
                        for (JsonElement jsonElement3 : asJsonArray3) {
                            aiRoomMsgScriptsActivity.unusedList.add(jsonElement3.getAsString());
                        }
                        int size3 = aiRoomMsgScriptsActivity.unusedList.size();
                        aiRoomMsgScriptsActivity.existingCount = size3;
                        aiRoomMsgScriptsActivity.runOnUiThread(new ScriptProgressRunnable(aiRoomMsgScriptsActivity, size3, aiRoomMsgScriptsActivity.totalCount, 4));
                    }
                    int i3 = AiRoomMsgScriptsActivity.REQUEST_CODE;
                    aiRoomMsgScriptsActivity.generateBatchMessages();
                } catch (Exception e3) {
                    Logger.errorWithException("AiRoomMsgScriptsActivity", "解析响应数据失败", e3);
                    int i4 = AiRoomMsgScriptsActivity.REQUEST_CODE;
                    // Unlike the other generators, no refresh task is posted; hideLoading is
                    // called directly before the error runnable.
                    aiRoomMsgScriptsActivity.hideLoading();
                    aiRoomMsgScriptsActivity.runOnUiThread(new DispatchRunnable(19, this));
                }
                return;
            case 11:
                final AiTransitionScriptsActivity aiTransitionScriptsActivity = (AiTransitionScriptsActivity) this.payload;
                try {
                    JsonObject asJsonObject4 = JsonParser.parseString(str).getAsJsonObject();
                    // The whole parsed response is logged before any fields are read.
                    Logger.verbose("AiTransitionScriptsActivity", "生成成功: " + asJsonObject4);
                    JsonObject asJsonObject5 = asJsonObject4.getAsJsonObject("data");
                    JsonArray asJsonArray4 = asJsonObject5.getAsJsonArray("scripts");
                    aiTransitionScriptsActivity.usedTemplateIds = asJsonObject5.get("usedTemplateIds").getAsString();
                    for (JsonElement jsonElement4 : asJsonArray4) {
                        aiTransitionScriptsActivity.extraList.add(jsonElement4.getAsString());
                    }
                    int size4 = aiTransitionScriptsActivity.extraList.size();
                    aiTransitionScriptsActivity.currentScripts = size4;
                    aiTransitionScriptsActivity.runOnUiThread(new ScriptProgressRunnable(aiTransitionScriptsActivity, size4, aiTransitionScriptsActivity.maxScripts, 5));
                    aiTransitionScriptsActivity.requestExpandScripts();
                } catch (Exception e4) {
                    Logger.errorWithException("AiTransitionScriptsActivity", "解析响应数据失败", e4);
                    TransitionTask transitionTask = new TransitionTask(aiTransitionScriptsActivity, 0);
                    int i5 = AiTransitionScriptsActivity.DEFAULT_STATE;
                    aiTransitionScriptsActivity.runOnUiThread(transitionTask);
                    aiTransitionScriptsActivity.runOnUiThread(new DispatchRunnable(20, this));
                }
                return;
            // Catches kind 12 and every other kind without a case label, treating the payload as
            // the voice list screen.
            default:
                final VoiceActivity voiceActivity = (VoiceActivity) this.payload;
                StringJoiner.logWithValue("onResponse: ", str, "VoiceActivity");
                try {
                    // Uses org.json, so only JSONException is caught here: a body that is not an
                    // object, or a missing data or rows member, lands in the catch.
                    JSONArray jSONArray = new JSONObject(str).getJSONObject("data").getJSONArray("rows");
                    // Zero rows posts VoiceListRefreshTask with 0 and leaves voiceItems alone;
                    // otherwise the parsed list replaces voiceItems and the task gets 1.
                    if (jSONArray.length() == 0) {
                        voiceActivity.runOnUiThread(new VoiceListRefreshTask(this, 0));
                    } else {
                        voiceActivity.voiceItems = VoiceActivity.parseVoices(voiceActivity, jSONArray);
                        voiceActivity.runOnUiThread(new VoiceListRefreshTask(this, 1));
                    }
                } catch (JSONException e5) {
                    voiceActivity.runOnUiThread(new ActionRunnable(this, 26, e5));
                }
                return;
            case 13:
                Logger.verbose("LoginActivity", "登录接口数据： " + str);
                final LoginActivity loginActivity = (LoginActivity) this.payload;
                // No parsing happens here; the raw body goes to LoginResponseTask with flag 1,
                // while onFailure passes the error text with flag 0.
                loginActivity.runOnUiThread(new LoginResponseTask(this, str, 1));
                return;
            case 14:
                final ReferenceQaActivity referenceQaActivity = (ReferenceQaActivity) this.payload;
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    Logger.debug("ReferenceQaActivity", "推荐问答数据: " + jSONObject);
                    // getJSONArray throws if data is absent or is not an array, so recommendations
                    // is only replaced on a well-formed response.
                    referenceQaActivity.recommendations = jSONObject.getJSONArray("data");
                    Logger.debug("ReferenceQaActivity", "推荐问答数据:成功 " + referenceQaActivity.recommendations);
                    referenceQaActivity.runOnUiThread(new DispatchRunnable(27, this));
                } catch (JSONException e6) {
                    referenceQaActivity.runOnUiThread(new ActionRunnable(this, 22, e6));
                }
                return;
            case 15:
                final SettingsActivity settingsActivity = (SettingsActivity) this.payload;
                // The response body is ignored; success is signalled only by posting runnable 29.
                settingsActivity.runOnUiThread(new DispatchRunnable(29, this));
                return;
            case 16:
                final TranscriptScriptActivity transcriptScriptActivity = (TranscriptScriptActivity) this.payload;
                try {
                    // Only data.scripts is read, appended to pending as in the other generators,
                    // and then submitRewrite continues the job.
                    for (JsonElement jsonElement5 : JsonParser.parseString(str).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("scripts")) {
                        transcriptScriptActivity.pending.add(jsonElement5.getAsString());
                    }
                    int size5 = transcriptScriptActivity.pending.size();
                    transcriptScriptActivity.savedCount = size5;
                    transcriptScriptActivity.runOnUiThread(new ScriptProgressRunnable(transcriptScriptActivity, size5, transcriptScriptActivity.totalCount, 6));
                    transcriptScriptActivity.submitRewrite();
                } catch (Exception e7) {
                    Logger.errorWithException("TranscriptScriptActivity", "解析响应数据失败", e7);
                    // Failure posts UiRefreshRunnable with 0 and then TaskRunnable 0, the same
                    // refresh-then-report order as the generator branches.
                    UiRefreshRunnable refreshRunnable = new UiRefreshRunnable(transcriptScriptActivity, 0);
                    transcriptScriptActivity.runOnUiThread(refreshRunnable);
                    transcriptScriptActivity.runOnUiThread(new TaskRunnable(0, this));
                }
        }
    }

    /**
     * Returns true only when the item is one of the two handled ids; a null PendingAction or any
     * other id returns false.
     */
    public boolean onMenuItemSelected(android.view.Menu menu, MenuItem menuItem) {
        switch (this.kind) {
            default: {
                // The payload carries the fragment as target, the row index as code and, for
                // export, the result launcher as argument.
                PendingAction pendingAction = (PendingAction) this.payload;
                boolean handled = false;
                if (pendingAction != null) {
                    HomeFragmentPlan homeFragmentPlan = (HomeFragmentPlan) pendingAction.target;
                    // getClass() is called only for its side effect: a null target throws
                    // NullPointerException here, before any menu work.
                    homeFragmentPlan.getClass();
                    int itemId = menuItem.getItemId();
                    // code indexes plans, so it must still be within the current plans array.
                    int i = pendingAction.code;
                    if (itemId == 2131230781) {
                        PlanManager planManager = homeFragmentPlan.planManager;
                        // Looks up the full details by the row's id; a null result skips the copy,
                        // but the list is still reloaded below.
                        PlanDetails planDetails = planManager.getPlan(homeFragmentPlan.plans[i].getId());
                        if (planDetails != null) {
                            // Serialising and parsing back through Gson yields new objects, so the
                            // duplicate shares no object references with the original;
                            // PlanScriptsInfo values pass through the registered adapter in both
                            // directions.
                            Gson gson = new GsonBuilder().registerTypeAdapter(PlanScriptsInfo.class, new PlanScriptsInfoAdapter()).setPrettyPrinting().create();
                            String json = gson.toJson(planDetails);
                            PlanDetails planDetails2 = gson.fromJson(json, PlanDetails.class);
                            // The copy keeps every field but gets the original name plus the
                            // suffix, e.g. Plan A becomes Plan A-复制.
                            planDetails2.setDisplayName(planDetails.getDisplayName() + "-复制");
                            planManager.addPlan(planDetails2);
                        }
                        // The array is reloaded from the manager and set on both the fragment and
                        // the adapter, so index lookups and the displayed rows stay in step.
                        PlanAbstract[] plans = homeFragmentPlan.plans = homeFragmentPlan.planManager.getPlans();
                        PlanListAdapter planListAdapter = homeFragmentPlan.planAdapter;
                        planListAdapter.plans = plans;
                        planListAdapter.notifyDataSetChanged();
                    } else {
                        if (menuItem.getItemId() != 2131230783) {
                            return handled;
                        }
                        // Stored on the fragment before the picker opens, since launch only starts
                        // the picker and returns no result here.
                        homeFragmentPlan.pendingExportPlanId = homeFragmentPlan.plans[i].getId();
                        // OPEN_DOCUMENT_TREE asks the user to pick a directory; the launcher comes
                        // from pendingAction.argument through an unchecked cast.
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                        ((ActivityResultLauncher<Intent>) pendingAction.argument).launch(intent);
                    }
                    handled = true;
                }
                return handled;
            }
        }
    }

    /**
     * Mirrors onSuccess by kind; the code i is used only by the default branch, which logs it, and
     * by kind 15, which passes it to DispatchTask.
     */
    @Override
    public void onFailure(int i, String str) {
        switch (this.kind) {
            case 8:
                final AiProductDescScriptsActivity aiProductDescScriptsActivity = (AiProductDescScriptsActivity) this.payload;
                Log.d("AiProductDescScriptsActivity", "onFailure: 111" + str);
                int initialPos = AiProductDescScriptsActivity.INITIAL_POS;
                aiProductDescScriptsActivity.runOnUiThread(new ProductDescRefreshTask(aiProductDescScriptsActivity, 0));
                aiProductDescScriptsActivity.runOnUiThread(new ActionRunnable(this, 13, str));
                return;
            case 9:
                final AiPromotionScriptsActivity aiPromotionScriptsActivity = (AiPromotionScriptsActivity) this.payload;
                aiPromotionScriptsActivity.runOnUiThread(new PromotionRefreshTask(aiPromotionScriptsActivity, 0));
                aiPromotionScriptsActivity.runOnUiThread(new ActionRunnable(this, 14, str));
                return;
            case 10:
                final AiRoomMsgScriptsActivity aiRoomMsgScriptsActivity = (AiRoomMsgScriptsActivity) this.payload;
                // Room messages post only the error runnable, with no refresh task before it.
                aiRoomMsgScriptsActivity.runOnUiThread(new ActionRunnable(this, 15, str));
                return;
            case 11:
                int defaultState = AiTransitionScriptsActivity.DEFAULT_STATE;
                final AiTransitionScriptsActivity aiTransitionScriptsActivity = (AiTransitionScriptsActivity) this.payload;
                aiTransitionScriptsActivity.runOnUiThread(new TransitionTask(aiTransitionScriptsActivity, 0));
                aiTransitionScriptsActivity.runOnUiThread(new ActionRunnable(this, 16, str));
                return;
            default:
                final VoiceActivity voiceActivity = (VoiceActivity) this.payload;
                // The error runnable is queued before logging, and the log joins the code and
                // message as i - str.
                voiceActivity.runOnUiThread(new ActionRunnable(this, 27, str));
                Logger.error("VoiceActivity", "API请求失败: " + i + " - " + str);
                return;
            case 13:
                final LoginActivity loginActivity = (LoginActivity) this.payload;
                loginActivity.runOnUiThread(new LoginResponseTask(this, str, 0));
                return;
            case 14:
                final ReferenceQaActivity referenceQaActivity = (ReferenceQaActivity) this.payload;
                referenceQaActivity.runOnUiThread(new ActionRunnable(this, 23, str));
                return;
            case 15:
                final SettingsActivity settingsActivity = (SettingsActivity) this.payload;
                // Forwards the numeric code, not the message, to DispatchTask tagged 4.
                settingsActivity.runOnUiThread(new DispatchTask(this, i, 4));
                return;
            case 16:
                final TranscriptScriptActivity transcriptScriptActivity = (TranscriptScriptActivity) this.payload;
                transcriptScriptActivity.runOnUiThread(new UiRefreshRunnable(transcriptScriptActivity, 0));
                transcriptScriptActivity.runOnUiThread(new ActionRunnable(this, 25, str));
        }
    }

    /**
     * Inserts recognised text at the editor's cursor: kind 7 targets the add-script input and any
     * other kind the product description field. Null or empty text is ignored.
     */
    @Override
    public void onResult(String str) {
        switch (this.kind) {
            case 7:
                if (!TextUtils.isEmpty(str)) {
                    AddScriptActivity addScriptActivity = (AddScriptActivity) this.payload;
                    int selectionStart = addScriptActivity.scriptInput.getSelectionStart();
                    // Insertion at selectionStart keeps the existing text on both sides, e.g.
                    // cursor 3 in abcdef gives abc, then the new text, then def.
                    addScriptActivity.scriptInput.getText().insert(selectionStart, str);
                    break;
                }
                break;
            default:
                if (!TextUtils.isEmpty(str)) {
                    CreateProductInfo createProductInfo = (CreateProductInfo) this.payload;
                    int selectionStart2 = createProductInfo.productDescEdit.getSelectionStart();
                    createProductInfo.productDescEdit.getText().insert(selectionStart2, str);
                    break;
                }
                break;
        }
    }

    /**
     * Shows the message as a short toast (duration 0 is Toast.LENGTH_SHORT) on the screen chosen
     * by the same kind rule as onResult.
     */
    @Override
    public void showError(String str) {
        switch (this.kind) {
            case 7:
                Toast.makeText((AddScriptActivity) this.payload, str, 0).show();
                break;
            default:
                Toast.makeText((CreateProductInfo) this.payload, str, 0).show();
                break;
        }
    }

}
