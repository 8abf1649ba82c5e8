/*
 * Routes clicks from many dialogs and panels through one listener. The action code chosen at
 * construction picks a branch in onClick, and target, view and extra are cast to whatever that
 * branch expects, so a wrong pairing fails with ClassCastException. Most branches read text from
 * an EditText and either report a problem with a toast or dismiss the dialog held in extra and
 * update state on the owning activity. Count branches reset the activity's progress fields, show a
 * non-cancelable loading dialog labelled 0/N and hand a task to the activity's executor. Other
 * branches add tags, save a voice name over HTTP, toggle a floating window's rule editor, or pass
 * on a confirm-dialog result.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.control.FloatingWindow;
import app.core3.ActionCallback;
import app.core3.ActionClickListener;
import app.core3.AppUtils;
import app.core3.HttpUtils;
import app.core3.Logger;
import app.core3.TagListAdapter;
import app.core3.TagViewHolder;
import app.core3.WarningConfirmListener;
import app.dialog.ConfirmAction;
import app.listener.ClickListener;
import app.platform.PlatformConfig;
import app.text.StringJoiner;

import com.google.gson.JsonObject;
import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.AddScriptActivity;
import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;
import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;
import com.garrato.af_pub.activity.AiProductDescScriptsActivity;
import com.garrato.af_pub.activity.AiPromotionScriptsActivity;
import com.garrato.af_pub.activity.AiRoomMsgScriptsActivity;
import com.garrato.af_pub.activity.AiTransitionScriptsActivity;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.activity.RecordVoiceActivity;
import com.garrato.af_pub.activity.TranscriptScriptActivity;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.utils.ProductTemplateManager;

import java.util.Objects;

public final class ButtonClickHandler implements View.OnClickListener {
    /**
     * Branch selector read by onClick: values 0 to 15 pick a dedicated case, and any other value
     * falls through to the confirm-dialog branch.
     */
    public final int action;
    /**
     * Owner of the state a branch updates: an activity, the floating window, the tag list adapter
     * or a ConfirmAction, cast per branch.
     */
    public final Object target;
    /**
     * Usually the input widget (EditText or CheckBox), but in action 9 and action 15 it carries a
     * String instead of a view.
     */
    public final Object view;
    /**
     * Usually the dialog that a successful click dismisses, but in action 9 it is a String, in
     * action 14 the TextView used as the button label, and in action 15 a TagViewHolder.
     */
    public final Object extra;

    // Confirm dialog with a "don't show again" style checkbox
    public ButtonClickHandler(Dialog dialog, ConfirmAction confirmAction, CheckBox checkBox) {
        // 16 lies outside 0 to 15, so onClick sends this instance to the default branch, which
        // expects exactly the dialog, ConfirmAction and CheckBox stored here.
        this.action = 16;
        this.extra = dialog;
        this.target = confirmAction;
        this.view = checkBox;
    }

    /**
     * General form; the caller must pass objects whose runtime types match what the branch for
     * this action casts them to.
     */
    public ButtonClickHandler(Object target, Object view, Object extra, int action) {
        this.action = action;
        this.target = target;
        this.view = view;
        this.extra = extra;
    }

    @Override
    public final void onClick(View v) {
        // Every case ends with return, so at most one branch runs per click and no case falls into
        // the next.
        switch (action) {
            case 0: {
                AddScriptActivity ptActivity = (AddScriptActivity) target;
                // getClass() on the cast target throws NullPointerException at once if target is
                // null, before any widget is touched.
                ptActivity.getClass();
                String tagName = ((EditText) view).getText().toString().trim();
                // Trimming first means a name made only of spaces counts as empty and is rejected.
                if (TextUtils.isEmpty(tagName)) {
                    Toast.makeText(ptActivity, "标签名称不能为空", Toast.LENGTH_SHORT).show();
                } else if (ptActivity.tagManager.containsTag(tagName)) {
                    Toast.makeText(ptActivity, "该标签名称已存在，请更换", Toast.LENGTH_SHORT).show();
                } else if (ptActivity.tagManager.addTag(tagName) != -1) {
                    ((Dialog) extra).dismiss();
                    // Reloading the spinner after the insert lets the new tag appear without
                    // reopening the screen.
                    ptActivity.populateTagSpinner();
                } else {
                    Toast.makeText(ptActivity, "标签保存失败，请重试", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 1: {
                int i = AiAfterSaleScriptsActivity.defaultValue;
                EditText editText = (EditText) view;
                AiAfterSaleScriptsActivity aiAfterSaleScriptsActivity = (AiAfterSaleScriptsActivity) target;
                aiAfterSaleScriptsActivity.getClass();
                // The accepted range is 1 to 50 inclusive; for example 0 and 51 are rejected with
                // a toast, while 20 passes and becomes the target.
                int count = AiAfterSaleScriptsActivity.parseCount(editText);
                if (count <= 0 || count > 50) {
                    Toast.makeText(aiAfterSaleScriptsActivity, "生成数量必须在1-50之间", Toast.LENGTH_SHORT).show();
                } else {
                    ((AlertDialog) extra).dismiss();
                    // The target count, the done counter and the pending list are reset together,
                    // so a new run never mixes in results or progress from an earlier run.
                    aiAfterSaleScriptsActivity.maxScripts = count;
                    aiAfterSaleScriptsActivity.existingCount = 0;
                    aiAfterSaleScriptsActivity.pendingScripts.clear();
                    // The loading layout is inflated without a parent because it becomes the
                    // content of a new dialog; its count label is kept on the activity so later
                    // progress can update it.
                    View loadingView = aiAfterSaleScriptsActivity.getLayoutInflater().inflate(R.layout.loading_layout, null);
                    TextView textView = loadingView.findViewById(R.id.message_loading);
                    aiAfterSaleScriptsActivity.hintLabel = loadingView.findViewById(R.id.count_loading);
                    textView.setText("正在生成，请稍等...");
                    // Starts the progress label at zero out of the target, so a target of 20 shows
                    // 0/20.
                    aiAfterSaleScriptsActivity.hintLabel.setText("0/" + aiAfterSaleScriptsActivity.maxScripts);
                    AlertDialog.Builder builder = new AlertDialog.Builder(aiAfterSaleScriptsActivity);
                    builder.setView(loadingView);
                    // A non-cancelable dialog cannot be dismissed with back or an outside tap
                    // while generation runs.
                    builder.setCancelable(false);
                    aiAfterSaleScriptsActivity.alertDialog = builder.create();
                    aiAfterSaleScriptsActivity.alertDialog.show();
                    // The work is queued on the activity's executor rather than run inline,
                    // keeping the click handler on the UI thread short.
                    aiAfterSaleScriptsActivity.executor.execute(new DelayedRunnable(aiAfterSaleScriptsActivity,0));
                }
                return;
            }
            case 2: {
                int i = AiCustomizeScriptsActivity.defaultIndex;
                AiCustomizeScriptsActivity aiCustomizeScriptsActivity = (AiCustomizeScriptsActivity) target;
                aiCustomizeScriptsActivity.getClass();
                String tagName = ((EditText) view).getText().toString().trim();
                if (TextUtils.isEmpty(tagName)) {
                    Toast.makeText(aiCustomizeScriptsActivity, "标签名称不能为空", Toast.LENGTH_SHORT).show();
                } else if (aiCustomizeScriptsActivity.tagManager.containsTag(tagName)) {
                    Toast.makeText(aiCustomizeScriptsActivity, "该标签名称已存在，请更换", Toast.LENGTH_SHORT).show();
                } else if (aiCustomizeScriptsActivity.tagManager.addTag(tagName) != -1) {
                    ((Dialog) extra).dismiss();
                    aiCustomizeScriptsActivity.refreshTagSpinner();
                } else {
                    Toast.makeText(aiCustomizeScriptsActivity, "标签保存失败，请重试", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 3: {
                int i = AiCustomizeScriptsActivity.defaultIndex;
                EditText editText = (EditText) view;
                AiCustomizeScriptsActivity aiCustomizeScriptsActivity = (AiCustomizeScriptsActivity) target;
                aiCustomizeScriptsActivity.getClass();
                // Same 1 to 50 check as the other count dialogs, using this activity's own parser.
                int count = AiCustomizeScriptsActivity.parseIntValue(editText);
                if (count <= 0 || count > 50) {
                    Toast.makeText(aiCustomizeScriptsActivity, "生成数量必须在1-50之间", Toast.LENGTH_SHORT).show();
                } else {
                    ((AlertDialog) extra).dismiss();
                    if (aiCustomizeScriptsActivity.selectedInfo == null) {
                        Toast.makeText(aiCustomizeScriptsActivity, "请先选择要生成的信息", Toast.LENGTH_SHORT).show();
                    } else {
                        // Progress fields are reset only once both the count and a selection are
                        // valid.
                        aiCustomizeScriptsActivity.totalQuota = count;
                        aiCustomizeScriptsActivity.usedQuota = 0;
                        aiCustomizeScriptsActivity.placeholderList.clear();
                        View loadingView = aiCustomizeScriptsActivity.getLayoutInflater().inflate(R.layout.loading_layout, null);
                        TextView textView = loadingView.findViewById(R.id.message_loading);
                        aiCustomizeScriptsActivity.titleText = loadingView.findViewById(R.id.count_loading);
                        textView.setText("正在生成，请稍等...");
                        aiCustomizeScriptsActivity.titleText.setText("0/" + aiCustomizeScriptsActivity.totalQuota);
                        AlertDialog.Builder builder = new AlertDialog.Builder(aiCustomizeScriptsActivity);
                        builder.setView(loadingView);
                        builder.setCancelable(false);
                        aiCustomizeScriptsActivity.alertDialog = builder.create();
                        aiCustomizeScriptsActivity.alertDialog.show();
                        aiCustomizeScriptsActivity.executor.execute(new CustomizeUiTask(aiCustomizeScriptsActivity,0));
                    }
                }
                return;
            }
            case 4: {
                int i = AiProductDescScriptsActivity.INITIAL_POS;
                EditText editText = (EditText) view;
                AiProductDescScriptsActivity productDescActivity = (AiProductDescScriptsActivity) target;
                productDescActivity.getClass();
                // Reads the requested count; the branch that follows runs only for values from 1
                // to 50.
                int count = AiProductDescScriptsActivity.parseIntText(editText);
                if (count <= 0 || count > 50) {
                    Toast.makeText(productDescActivity, "生成数量必须在1-50之间", Toast.LENGTH_SHORT).show();
                } else {
                    ((AlertDialog) extra).dismiss();
                    Logger.debug("AiProductDescScriptsActivity", "生成AI商品描述（指定数量）");
                    if (productDescActivity.currentTemplate == null) {
                        Toast.makeText(productDescActivity, "请先选择商品", Toast.LENGTH_SHORT).show();
                    } else {
                        // These counters are reset as soon as a template exists, before the
                        // completeness check below, so they are already reset when the
                        // incomplete-info dialog appears.
                        productDescActivity.totalCount = count;
                        productDescActivity.existingCount = 0;
                        productDescActivity.unusedList.clear();
                        ProductTemplateManager.ProductTemplate productTemplate = productDescActivity.currentTemplate;
                        String productName = productTemplate.productName;
                        String origPrice = productTemplate.origPrice;
                        String curPrice = productTemplate.curPrice;
                        String productDesc = productTemplate.productDesc;
                        String platformId = productDescActivity.platformId;
                        // Required fields depend on the platform: daily-price platforms need the
                        // current price and the description, original-price platforms also need
                        // the original price, and platforms in neither set skip the check.
                        if (PlatformConfig.dailyPricePlatforms.contains(platformId)) {
                            if (TextUtils.isEmpty(curPrice) || TextUtils.isEmpty(productDesc)) {
                                // Instead of generating, a confirm dialog offers to complete the
                                // product; its positive button is handled by ClickListener action
                                // 7 with this activity.
                                AppUtils.showConfirmDialog(productDescActivity, "提示", "所选商品信息不完整，请完善后再生成", "去完善", "取消", new ClickListener(7, productDescActivity), null);
                            } else {
                                View loadingView = productDescActivity.getLayoutInflater().inflate(R.layout.loading_layout, null);
                                TextView messageView = loadingView.findViewById(R.id.message_loading);
                                productDescActivity.progressText = loadingView.findViewById(R.id.count_loading);
                                messageView.setText("正在生成，请稍等...");
                                productDescActivity.progressText.setText("0/" + productDescActivity.totalCount);
                                AlertDialog.Builder builder = new AlertDialog.Builder(productDescActivity);
                                builder.setView(loadingView);
                                builder.setCancelable(false);
                                productDescActivity.dialog = builder.create();
                                productDescActivity.dialog.show();
                                // Both valid paths show the same loading dialog and queue the same
                                // refresh task with mode 1.
                                productDescActivity.executor.execute(new ProductDescRefreshTask(productDescActivity, 1));
                            }
                        } else {
                            String currentPlatformId = productDescActivity.platformId;
                            // For example, a platform in the original-price set with an empty
                            // original price gets the confirm dialog, even if current price and
                            // description are filled.
                            if (PlatformConfig.originalPricePlatforms.contains(currentPlatformId) && (TextUtils.isEmpty(origPrice) || TextUtils.isEmpty(curPrice) || TextUtils.isEmpty(productDesc))) {
                                AppUtils.showConfirmDialog(productDescActivity, "提示", "所选商品信息不完整，请完善后再生成", "去完善", "取消", new ClickListener(7, productDescActivity), null);
                            } else {
                                View loadingView = productDescActivity.getLayoutInflater().inflate(R.layout.loading_layout, null);
                                TextView messageView = loadingView.findViewById(R.id.message_loading);
                                productDescActivity.progressText = loadingView.findViewById(R.id.count_loading);
                                messageView.setText("正在生成，请稍等...");
                                productDescActivity.progressText.setText("0/" + productDescActivity.totalCount);
                                AlertDialog.Builder builder = new AlertDialog.Builder(productDescActivity);
                                builder.setView(loadingView);
                                builder.setCancelable(false);
                                productDescActivity.dialog = builder.create();
                                productDescActivity.dialog.show();
                                productDescActivity.executor.execute(new ProductDescRefreshTask(productDescActivity, 1));
                            }
                        }
                    }
                }
                return;
            }
            case 5: {
                EditText editText = (EditText) view;
                AiPromotionScriptsActivity promotionActivity = (AiPromotionScriptsActivity) target;
                promotionActivity.getClass();
                // Parsed count for the promotion run; out-of-range values keep the dialog open.
                int count = AiPromotionScriptsActivity.readInt(editText);
                if (count <= 0 || count > 50) {
                    Toast.makeText(promotionActivity, "生成数量必须在1-50之间", Toast.LENGTH_SHORT).show();
                } else {
                    ((AlertDialog) extra).dismiss();
                    // No product or field checks here, so a valid count always starts generation.
                    promotionActivity.targetCount = count;
                    promotionActivity.currentCount = 0;
                    promotionActivity.pendingItems.clear();
                    View loadingView = promotionActivity.getLayoutInflater().inflate(R.layout.loading_layout, null);
                    TextView textView = loadingView.findViewById(R.id.message_loading);
                    promotionActivity.hintLabel = loadingView.findViewById(R.id.count_loading);
                    textView.setText("正在生成，请稍等...");
                    promotionActivity.hintLabel.setText("0/" + promotionActivity.targetCount);
                    AlertDialog.Builder builder = new AlertDialog.Builder(promotionActivity);
                    builder.setView(loadingView);
                    builder.setCancelable(false);
                    promotionActivity.confirmDialog = builder.create();
                    promotionActivity.confirmDialog.show();
                    // The task is queued only after the loading dialog is shown.
                    promotionActivity.executor.execute(new PromotionRefreshTask(promotionActivity, 1));
                }
                return;
            }
            case 6: {
                AiPromotionScriptsActivity promotionActivity = (AiPromotionScriptsActivity) target;
                promotionActivity.getClass();
                String tagName = ((EditText) view).getText().toString().trim();
                if (TextUtils.isEmpty(tagName)) {
                    Toast.makeText(promotionActivity, "标签名称不能为空", Toast.LENGTH_SHORT).show();
                } else if (promotionActivity.tagManager.containsTag(tagName)) {
                    Toast.makeText(promotionActivity, "该标签名称已存在，请更换", Toast.LENGTH_SHORT).show();
                } else if (promotionActivity.tagManager.addTag(tagName) != -1) {
                    ((Dialog) extra).dismiss();
                    promotionActivity.loadTags();
                } else {
                    Toast.makeText(promotionActivity, "标签保存失败，请重试", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 7: {
                int i = AiRoomMsgScriptsActivity.REQUEST_CODE;
                EditText editText = (EditText) view;
                AiRoomMsgScriptsActivity roomMsgActivity = (AiRoomMsgScriptsActivity) target;
                roomMsgActivity.getClass();
                // The count is checked first; only a value from 1 to 50 moves on to the product
                // checks.
                int count = AiRoomMsgScriptsActivity.parseIntOrZero(editText);
                if (count <= 0 || count > 50) {
                    Toast.makeText(roomMsgActivity, "生成数量必须在1-50之间", Toast.LENGTH_SHORT).show();
                } else {
                    ((AlertDialog) extra).dismiss();
                    // With no product chosen the count dialog is already closed, so the user must
                    // reopen it after picking one.
                    ProductTemplateManager.ProductTemplate productTemplate = roomMsgActivity.selectedTemplate;
                    if (productTemplate == null) {
                        Toast.makeText(roomMsgActivity, "请先选择商品", Toast.LENGTH_SHORT).show();
                    } else {
                        String origPrice = productTemplate.origPrice;
                        String curPrice = productTemplate.curPrice;
                        String productDesc = productTemplate.productDesc;
                        String platformId = roomMsgActivity.platformId;
                        if (PlatformConfig.dailyPricePlatforms.contains(platformId)) {
                            if (TextUtils.isEmpty(curPrice) || TextUtils.isEmpty(productDesc)) {
                                // Incomplete products get the confirm dialog wired to
                                // ClickListener action 8, and no progress state is touched in that
                                // case.
                                AppUtils.showConfirmDialog(roomMsgActivity, "提示", "所选商品信息不完整，请完善后再生成", "去完善", "取消", new ClickListener(8, roomMsgActivity), null);
                            } else {
                                // Unlike the product-description branch, the counters here are
                                // reset only after the completeness check has passed.
                                roomMsgActivity.totalCount = count;
                                roomMsgActivity.existingCount = 0;
                                roomMsgActivity.unusedList.clear();
                                View loadingView = roomMsgActivity.getLayoutInflater().inflate(R.layout.loading_layout, null);
                                TextView textView = loadingView.findViewById(R.id.message_loading);
                                roomMsgActivity.submitText = loadingView.findViewById(R.id.count_loading);
                                textView.setText("正在生成，请稍等...");
                                roomMsgActivity.submitText.setText("0/" + roomMsgActivity.totalCount);
                                AlertDialog.Builder builder = new AlertDialog.Builder(roomMsgActivity);
                                builder.setView(loadingView);
                                builder.setCancelable(false);
                                roomMsgActivity.dialog = builder.create();
                                roomMsgActivity.dialog.show();
                                roomMsgActivity.executor.execute(new RoomMsgTask(roomMsgActivity, 1));
                            }
                        } else {
                            String currentPlatformId = roomMsgActivity.platformId;
                            // Platforms in neither price set skip this test and always generate.
                            if (PlatformConfig.originalPricePlatforms.contains(currentPlatformId) && (TextUtils.isEmpty(origPrice) || TextUtils.isEmpty(curPrice) || TextUtils.isEmpty(productDesc))) {
                                AppUtils.showConfirmDialog(roomMsgActivity, "提示", "所选商品信息不完整，请完善后再生成", "去完善", "取消", new ClickListener(8, roomMsgActivity), null);
                            } else {
                                roomMsgActivity.totalCount = count;
                                roomMsgActivity.existingCount = 0;
                                roomMsgActivity.unusedList.clear();
                                View loadingView = roomMsgActivity.getLayoutInflater().inflate(R.layout.loading_layout, null);
                                TextView textView = loadingView.findViewById(R.id.message_loading);
                                roomMsgActivity.submitText = loadingView.findViewById(R.id.count_loading);
                                textView.setText("正在生成，请稍等...");
                                roomMsgActivity.submitText.setText("0/" + roomMsgActivity.totalCount);
                                AlertDialog.Builder builder = new AlertDialog.Builder(roomMsgActivity);
                                builder.setView(loadingView);
                                builder.setCancelable(false);
                                roomMsgActivity.dialog = builder.create();
                                roomMsgActivity.dialog.show();
                                roomMsgActivity.executor.execute(new RoomMsgTask(roomMsgActivity, 1));
                            }
                        }
                    }
                }
                return;
            }
            case 8: {
                int i = AiTransitionScriptsActivity.DEFAULT_STATE;
                AiTransitionScriptsActivity aiTransitionScriptsActivity = (AiTransitionScriptsActivity) target;
                aiTransitionScriptsActivity.getClass();
                String tagName = ((EditText) view).getText().toString().trim();
                if (TextUtils.isEmpty(tagName)) {
                    Toast.makeText(aiTransitionScriptsActivity, "标签名称不能为空", Toast.LENGTH_SHORT).show();
                } else if (aiTransitionScriptsActivity.tagRepository.containsTag(tagName)) {
                    Toast.makeText(aiTransitionScriptsActivity, "该标签名称已存在，请更换", Toast.LENGTH_SHORT).show();
                } else if (aiTransitionScriptsActivity.tagRepository.addTag(tagName) != -1) {
                    ((Dialog) extra).dismiss();
                    aiTransitionScriptsActivity.loadTags();
                } else {
                    Toast.makeText(aiTransitionScriptsActivity, "标签保存失败，请重试", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 9: {
                // Here view and extra are Strings, not widgets; both go to applyTag, and the tag
                // search closes only after the tag is applied.
                BaseAudioScriptsActivity baseAudioScriptsActivity = (BaseAudioScriptsActivity) target;
                baseAudioScriptsActivity.applyTag((String) view, (String) extra);
                baseAudioScriptsActivity.closeTagSearch();
                return;
            }
            case 10: {
                int i = OverviewScriptsActivity.defaultMode;
                OverviewScriptsActivity overviewActivity = (OverviewScriptsActivity) target;
                overviewActivity.getClass();
                // An empty group name keeps the dialog open with a toast; any other name creates a
                // new script group.
                String groupName = StringJoiner.textOf((EditText) view);
                if (groupName.isEmpty()) {
                    Toast.makeText(overviewActivity, "请输入话术组名称", Toast.LENGTH_SHORT).show();
                } else {
                    // The new group's order is one past the last sorted block, so if the last
                    // block has order 4 the new one gets 5 and sorts to the end; an empty array
                    // would throw here.
                    BasicScripts[] scripts = overviewActivity.scriptsInfo.getSortedBlocks();
                    overviewActivity.scriptsInfo.addBlock(new BasicScripts(groupName, 999, scripts[scripts.length - 1].getOrder() + 1, 1.0f, 8, 10));
                    // The plan is saved before the summary refreshes, and the dialog is dismissed
                    // only after both.
                    overviewActivity.planManager.savePlan(overviewActivity.plan);
                    overviewActivity.refreshSummary();
                    ((AlertDialog) extra).dismiss();
                }
                return;
            }
            case 11: {
                int i = RecordVoiceActivity.STATE_IDLE;
                EditText editText = (EditText) view;
                RecordVoiceActivity recordVoiceActivity = (RecordVoiceActivity) target;
                recordVoiceActivity.getClass();
                String voiceName = editText.getText().toString().trim();
                if (TextUtils.isEmpty(voiceName)) {
                    Toast.makeText(recordVoiceActivity, "音色名称不能为空", Toast.LENGTH_SHORT).show();
                } else if (voiceName.length() < 2 || voiceName.length() > 20) {
                    Toast.makeText(recordVoiceActivity, "音色名称需为2-20个字符", Toast.LENGTH_SHORT).show();
                } else {
                    ((androidx.appcompat.app.AlertDialog) extra).dismiss();
                    // Without an audio id there is nothing to attach the name to, so the request
                    // is not sent.
                    if (TextUtils.isEmpty(recordVoiceActivity.audioId)) {
                        Toast.makeText(recordVoiceActivity, "参数异常，无法保存音色", Toast.LENGTH_SHORT).show();
                    } else {
                        // The request body is a JSON object with the audio id and the chosen name;
                        // the result is handled by VoiceCallback in mode 1.
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("audioId", recordVoiceActivity.audioId);
                        jsonObject.addProperty("audioName", voiceName);
                        HttpUtils.postJson("/api/audio/save", jsonObject.toString(), new VoiceCallback(recordVoiceActivity, 1));
                    }
                }
                return;
            }
            case 12: {
                EditText editText = (EditText) view;
                TranscriptScriptActivity transcriptActivity = (TranscriptScriptActivity) target;
                transcriptActivity.getClass();
                // Same 1 to 50 range as the generation dialogs.
                int count = TranscriptScriptActivity.parseCount(editText);
                if (count <= 0 || count > 50) {
                    Toast.makeText(transcriptActivity, "生成数量必须在1-50之间", Toast.LENGTH_SHORT).show();
                } else {
                    ((AlertDialog) extra).dismiss();
                    // Transcription needs source text; an empty original script stops here after
                    // the count dialog has closed.
                    if (TextUtils.isEmpty(transcriptActivity.origScript)) {
                        Toast.makeText(transcriptActivity, "原始话术为空，无法转写", Toast.LENGTH_SHORT).show();
                    } else {
                        transcriptActivity.totalCount = count;
                        transcriptActivity.savedCount = 0;
                        transcriptActivity.pending.clear();
                        View loadingView = transcriptActivity.getLayoutInflater().inflate(R.layout.loading_layout, null);
                        TextView textView = loadingView.findViewById(R.id.message_loading);
                        transcriptActivity.dialogText = loadingView.findViewById(R.id.count_loading);
                        // Uses a transcription wording in place of the generation message, but the
                        // same 0/N progress label.
                        textView.setText("正在转写，请稍等...");
                        transcriptActivity.dialogText.setText("0/" + transcriptActivity.totalCount);
                        AlertDialog.Builder builder = new AlertDialog.Builder(transcriptActivity);
                        builder.setView(loadingView);
                        builder.setCancelable(false);
                        transcriptActivity.dialog = builder.create();
                        transcriptActivity.dialog.show();
                        transcriptActivity.executor.execute(new UiRefreshRunnable(transcriptActivity, 1));
                    }
                }
                return;
            }
            case 13: {
                TranscriptScriptActivity transcriptActivity = (TranscriptScriptActivity) target;
                transcriptActivity.getClass();
                String tagName = ((EditText) view).getText().toString().trim();
                if (TextUtils.isEmpty(tagName)) {
                    Toast.makeText(transcriptActivity, "标签名称不能为空", Toast.LENGTH_SHORT).show();
                } else if (transcriptActivity.tagStore.containsTag(tagName)) {
                    Toast.makeText(transcriptActivity, "该标签名称已存在，请更换", Toast.LENGTH_SHORT).show();
                } else if (transcriptActivity.tagStore.addTag(tagName) != -1) {
                    ((Dialog) extra).dismiss();
                    transcriptActivity.loadTags();
                } else {
                    Toast.makeText(transcriptActivity, "标签保存失败，请重试", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 14: {
                FloatingWindow floatingWindow = (FloatingWindow) target;
                // In this floating window, paused being true means the rule editor is open, so the
                // click saves; when it is false the click opens the editor.
                boolean isPaused = floatingWindow.paused;
                WindowManager.LayoutParams layoutParams = floatingWindow.windowParams;
                EditText editText = (EditText) view;
                TextView textView = (TextView) extra;
                ViewGroup viewGroup = floatingWindow.rootView;
                ViewManager windowManager = floatingWindow.windowManager;
                Context context = floatingWindow.context;
                if (isPaused) {
                    String input = editText.getText().toString();
                    // Trim Unicode whitespace (e.g. full-width spaces) from both ends
                    int start = 0;
                    int end = input.length();
                    while (start < end) {
                        int codePoint = input.codePointAt(start);
                        if (!Character.isWhitespace(codePoint)) {
                            break;
                        }
                        start += Character.charCount(codePoint);
                    }
                    while (end > start) {
                        int codePoint = Character.codePointBefore(input, end);
                        if (!Character.isWhitespace(codePoint)) {
                            break;
                        }
                        end -= Character.charCount(codePoint);
                    }
                    String rule = input.substring(start, end);
                    // A rule that parseNumberRanges cannot parse (null result) is rejected: the
                    // keyboard is hidden so the toast is visible, and the early return keeps the
                    // editor open and skips the close-button update.
                    if (AppUtils.parseNumberRanges(rule) == null) {
                        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        Toast.makeText(context, "您输入的商品链接号无效，请检查后重新输入", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Mode 0 is Context.MODE_PRIVATE; apply() writes the prefs file in the
                    // background, so the new rule is visible in memory at once.
                    SharedPreferences.Editor editor = context.getSharedPreferences("common_settings", 0).edit();
                    editor.putString("promotion_rule", rule);
                    editor.apply();
                    floatingWindow.paused = false;
                    // Disabling focus and removing the key listener turns the field into a
                    // read-only display of the saved, trimmed rule.
                    editText.setEnabled(false);
                    editText.setFocusable(false);
                    editText.setCursorVisible(false);
                    editText.setKeyListener(null);
                    editText.setText(rule);
                    textView.setText("编辑");
                    // Restoring the window's default flags and pushing them with updateViewLayout
                    // returns the overlay to its normal, non-editing input behaviour.
                    layoutParams.flags = floatingWindow.defaultFlags;
                    windowManager.updateViewLayout(viewGroup, layoutParams);
                    // A local broadcast tells listeners in this app that the promotion rule
                    // changed; it is sent only after the rule is stored.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("promotion_mode_changed"));
                } else {
                    floatingWindow.paused = true;
                    // -9 is ~8, which clears WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE so the
                    // overlay can take focus and show the soft keyboard; the flag change only
                    // takes effect through the updateViewLayout call below.
                    layoutParams.flags &= -9;
                    windowManager.updateViewLayout(viewGroup, layoutParams);
                    editText.setEnabled(true);
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.setCursorVisible(true);
                    // The key listener removed when the rule was saved is put back here; without
                    // it the field would ignore typing even though it is enabled.
                    editText.setKeyListener(floatingWindow.promotionKeyListener);
                    editText.requestFocus();
                    // The editor starts from the stored rule, not from the field's current text,
                    // and the cursor is placed at its end.
                    String promotionRule = AppUtils.getPromotionRule(context);
                    editText.setText(promotionRule);
                    editText.setSelection(promotionRule.length());
                    textView.setText("保存");
                }
                // 8 is View.GONE and 0 is View.VISIBLE: the close button shows only while the
                // editor is open and hides once the rule is saved.
                floatingWindow.manualPromotionPanel.findViewById(R.id.btn_close).setVisibility(!floatingWindow.paused ? 8 : 0);
                return;
            }
            case 15: {
                TagListAdapter tagListAdapter = (TagListAdapter) target;
                String pageType = tagListAdapter.rootDir;
                Logger.debug("EditScriptDialogHelper", "getView: pageType:" + pageType);
                // The selected tag serves as the voice id; null means no voice has been set up
                // yet.
                String voiceId = tagListAdapter.selectedTag;
                Logger.debug("EditScriptDialogHelper", "getView: voiceId:" + voiceId);
                Logger.debug("EditScriptDialogHelper", "getView: planId:" + tagListAdapter.rootPath);
                if (voiceId == null) {
                    // On the edit page the dialog offers a shortcut to the voice settings through
                    // ActionClickListener action 1; on other pages it only informs, with an empty
                    // negative label and no listeners.
                    if (Objects.equals(pageType, "edit")) {
                        AppUtils.showConfirmDialog(tagListAdapter.context, "提示", "请先完成语音设置", "去设置", "取消", new ActionClickListener(tagListAdapter, 1), null);
                    } else {
                        AppUtils.showConfirmDialog(tagListAdapter.context, "提示", "请完成语音设置后，再进行语音话术的生成与试听", "知道了", "", null, null);
                    }
                } else {
                    // With a voice set, view holds the text to prepare and extra the row holder
                    // whose title view is passed along with it.
                    tagListAdapter.fileHelper.prepare(((TagViewHolder) extra).titleView, (String) view);
                }
                return;
            }
            default: {
                ((Dialog) extra).dismiss();
                ConfirmAction confirmAction = (ConfirmAction) target;
                if (confirmAction != null) {
                    // The checkbox state is read before dispatch but only passed on to the warning
                    // listener.
                    boolean isChecked = ((CheckBox) view).isChecked();
                    switch (confirmAction.type) {
                        // Type 6 expects an ActionCallback and ignores the checkbox; every other
                        // type casts the callback to WarningConfirmListener and receives whether
                        // the box was ticked, and a null callback is skipped in both cases.
                        case 6: {
                            ActionCallback actionCallback = (ActionCallback) confirmAction.callback;
                            if (actionCallback != null) {
                                actionCallback.onConfirm();
                            }
                            break;
                        }
                        default: {
                            WarningConfirmListener warningConfirmListener = (WarningConfirmListener) confirmAction.callback;
                            if (warningConfirmListener != null) {
                                warningConfirmListener.onWarningResult(isChecked);
                            }
                            break;
                        }
                    }
                }
                return;
            }
        }
    }
}
