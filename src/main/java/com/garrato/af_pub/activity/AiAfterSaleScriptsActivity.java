/*
 * Shows AI-suggested after-sale scripts for one plan, lets the user tick, edit and search-replace
 * them, checks the ticked ones for sensitive words, and appends them to the plan's type-4 script
 * block with an optional tag before saving the plan. The script texts, their selection flags and
 * their sensitive-word arrays are parallel lists that this activity shares with KeywordAdapter and
 * edits in place. After-sale settings are read per plan from SharedPreferences, and the platform
 * decides whether a policy or a validity/reservation pair is needed. fetchScripts asks the server
 * for at most five scripts, and only after the setting that platform needs is present.
 */
package com.garrato.af_pub.activity;

import androidx.core.view.ViewCompat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;

import app.ui.ActivityInsetsHandler;
import app.plan.PlanManager;
import app.platform.PlatformConfig;
import app.playback.BaseActivity;
import app.task.ActionRunnable;
import app.ui.ActionClickListener2;
import app.ui.DelayedRunnable;
import app.ui.ButtonClickHandler;
import app.ui.ConfirmClickListener;
import app.ui.DialogDismissListener;
import app.ui.MultiActionClickListener;
import app.ui.PolicySaveClickListener;
import app.ui.PostDelayedCallback;
import app.ui.ScriptResponseCallback;
import app.ui.SpinnerItemSelectedListener;
import app.ui.StepperClickListener;
import app.settings.ChangeListener;
import app.settings.KeywordAdapter;
import app.settings.SpinnerTextAdapter;
import app.core3.HttpUtils;
import app.core3.AppUtils;
import app.core3.Logger;
import app.core3.SearchHost;
import app.core3.SearchPanel;
import app.core3.TagItem;
import app.core3.TagManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides click handling, it acts as the adapter's ChangeListener for selection changes and as the
 * SearchHost that SearchPanel uses to read and rewrite the script texts through getListView,
 * getMatches, replaceItem and replaceAllText.
 */
public class AiAfterSaleScriptsActivity extends BaseActivity implements View.OnClickListener, ChangeListener, SearchHost {
    public EmptyView emptyView;
    public TextView reservationText, validityText, policyText, countText, addButton;
    public LinearLayout reservationRow, policyRow;
    public EditText firstInput, secondInput;
    public ImageView firstIcon, secondIcon, thirdIcon;
    public SearchPanel searchPanel;
    public PlanManager planManager;
    public PlanDetails planDetails;

    public String platformId; // 平台id
    /**
     * A stored value of "1" means reservation is required. Any other non-empty value is shown as
     * no, and an empty value means not set.
     */
    public String reservationStatus; // 预约状态
    public String validityPeriod; // 有效期
    public String policy; // 政策

    /**
     * Sent unchanged as availableTemplateIds in both request forms built by fetchScripts.
     */
    public String templateIds = ""; //可用的模版id
    /**
     * Index i here matches index i in scriptTexts. The adapter holds these same list objects, so
     * changes made here appear in the list after notifyDataSetChanged.
     */
    public final ArrayList<Boolean> selectedFlags = new ArrayList<>();
    public final ArrayList<String> scriptTexts = new ArrayList<>();
    public ListView listView;
    public RelativeLayout resultLayout; //导入结果区域
    public TextView titleText, subtitleText, hintText, tipText;
    public RelativeLayout panelLayout;
    public Spinner tagSpinner;
    public AlertDialog alertDialog;
    public List<TagItem> tagList;  // 所有标签
    public TagItem selectedTag;  // the tag new scripts are stored with; null for none
    public TagManager tagStore;
    /**
     * May drift from scriptTexts in length. The add handler pads or trims it before writing by
     * index.
     */
    public final ArrayList<String[]> sensitiveWordsPerItem = new ArrayList<>();    //存储每个话术的敏感词

    public ExecutorService executor;
    public String planId;
    public PlanScriptsInfo scriptsInfo;
    public BasicScripts basicScripts;    //话术块
    public KeywordAdapter adapter;
    /**
     * fetchScripts requests at most maxScripts minus existingCount new scripts, and never more
     * than five.
     */
    public int maxScripts;
    /**
     * Returned by parseCount for non-numeric input. It is also passed as the mode argument of
     * ScriptResponseCallback on the validity request path.
     */
    public static final int defaultValue = 0;
    public int existingCount;
    /**
     * Bound to the main looper, so work posted to it runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ArrayList<String> pendingScripts = new ArrayList<>();
    public TextView hintLabel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Views are looked up before loadAfterSaleInfo runs, because that method writes into
        // policyRow, reservationRow and their text views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aftersale_script);
        View mainView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, new ActivityInsetsHandler(23));

        emptyView = findViewById(R.id.empty_root);

        addButton = findViewById(R.id.tv_add);
        countText = findViewById(R.id.tv_count);
        reservationRow = findViewById(R.id.layout_reservation);
        policyRow = findViewById(R.id.layout_policy);
        policyText = findViewById(R.id.tv_policy);
        validityText = findViewById(R.id.tv_validity);
        reservationText = findViewById(R.id.tv_reservation);

        addButton.setOnClickListener(this);
        findViewById(R.id.tv_validity_panel).setOnClickListener(this);
        findViewById(R.id.tv_policy_panel).setOnClickListener(this);
        findViewById(R.id.iv_magic).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);

        // 输入框部分
        firstInput = findViewById(R.id.editFirst);
        secondInput = findViewById(R.id.editSecond);
        firstIcon = findViewById(R.id.iconFirst);
        secondIcon = findViewById(R.id.iconSecond);
        titleText = findViewById(R.id.title);
        subtitleText = findViewById(R.id.subtitle);
        panelLayout = findViewById(R.id.layout);
        hintText = findViewById(R.id.hint_text);
        tipText = findViewById(R.id.tip_text);
        thirdIcon = findViewById(R.id.iv_close);
        tagSpinner = findViewById(R.id.spinTag);
        resultLayout = findViewById(R.id.result_layout);
        // The adapter receives the live lists plus this activity as its change listener, so
        // ticking an item calls onChanged here.
        adapter = new KeywordAdapter(this, scriptTexts, selectedFlags, sensitiveWordsPerItem, this);
        listView = findViewById(R.id.scriptList);
        listView.setAdapter(adapter);
        // The list view shows emptyView whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        searchPanel = new SearchPanel(this);
        searchPanel.bind(firstInput, secondInput, firstIcon, secondIcon, titleText, subtitleText, hintText, tipText, panelLayout, thirdIcon);

        // 初始化参数
        Intent intent = getIntent();
        // planId must be set before getPlan and loadAfterSaleInfo run, because the plan and the
        // stored after-sale settings are both looked up by it.
        platformId = intent.getStringExtra("platformId");
        planId = intent.getStringExtra("planId");
        Logger.debug("AiAfterScriptsActivity", "initArguments: planId  " + planId);
        planManager = PlanManager.getInstance(this);
        planDetails = planManager.getPlan(planId);
        scriptsInfo = planDetails.getScriptsInfo();

        // 初始化 Spinner
        tagStore = TagManager.getInstance(this);
        tagList = tagStore.getTagItems();
        // Spinner position 0 is a placeholder and position 1 is "new tag". Tag k of tagList sits
        // at position k + 2.
        ArrayList<String> names = new ArrayList<>();
        names.add("请选择标签");
        names.add("新建标签");
        for (TagItem tag : tagList) { names.add(tag.name); }
        SpinnerTextAdapter spinAdapter = new SpinnerTextAdapter(this, names, 1);
        tagSpinner.setAdapter(spinAdapter);

        tagSpinner.setSelection(0);
        // A one-element array, so the listener can change the flag it shares with this method.
        final boolean[] first = {true};
        tagSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, 1, first));


        // The after-sale scripts live in the block of type 4. If that block is missing, the count
        // shows 0 and addScripts later refuses to add.
        basicScripts = scriptsInfo.getBlockByType(4);
        int existCount = 0;
        if (basicScripts != null) {
            existCount = basicScripts.getScriptCount();
        }
        countText.setText("（已有" + existCount + "条）");
        // Runs last, once planId and every row view are ready.
        loadAfterSaleInfo();

        // 初始化线程池
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 解析输入框中的数字
     */
    public static int parseCount(EditText editText) {
        // Surrounding spaces are trimmed, so " 12 " gives 12. Empty or non-numeric text such as
        // "abc" gives defaultValue (0).
        try {
            return Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }


    /**
     * 获取AI话术数据
     */
    public final void fetchScripts() {
        // Example: maxScripts 20 with existingCount 17 gives 3; maxScripts 40 with existingCount
        // 10 gives 30, capped to 5. If the result is 0 or less, nothing is requested.
        int needCount = maxScripts - existingCount;
        needCount = Math.min(needCount, 5);
        if (needCount <= 0) {
            hideLoading();
            runOnUiThread(new DelayedRunnable(this, 3));
            return;
        }
        // 按平台检查售后配置后再请求
        String currentPlatformId = platformId;
        // Each branch checks its own required setting first and stops with a message when that
        // setting is missing. A platform in neither list gets no request.
        if (PlatformConfig.VALIDITY_PLATFORMS.contains(currentPlatformId)) {
            if (TextUtils.isEmpty(validityPeriod)) {
                hideLoading();
                runOnUiThread(new DelayedRunnable(this, 4));
                return;
            }

            String requestUrl;
            String template;
            template = "/api/scheme/listRecommendScript/120/4?appointmentStatus=%s&validityPeriod=%s&availableTemplateIds=%s&count=%d";
            // Values go into the query string as they are. For example, reservation "1", validity
            // "30", no template ids and count 3 give
            // "...appointmentStatus=1&validityPeriod=30&availableTemplateIds=&count=3".
            requestUrl = String.format(template, reservationStatus, validityPeriod, templateIds, needCount);
            Logger.debug("AiAfterScriptsActivity", "AI话术接口url：" + requestUrl);
            HttpUtils.postJson(requestUrl, "", new ScriptResponseCallback(this, defaultValue));
        }
        else if (PlatformConfig.POLICY_PLATFORMS.contains(currentPlatformId)) {
            if (policy.isEmpty()) {
                hideLoading();
                runOnUiThread(new DelayedRunnable(this, 5));
                return;
            }

            String requestUrl;
            String template;
            template = "/api/script/aftersale";
            requestUrl = template;
            // This path sends its parameters as a JSON body instead of a query string, with fixed
            // category 121 and script type 4.
            JsonObject json = new JsonObject();
            json.addProperty("categoryId", 121);
            json.addProperty("scriptType", 4);
            json.addProperty("availableTemplateIds", templateIds);
            json.addProperty("policy", policy);
            json.addProperty("count", needCount);
            HttpUtils.postJson(requestUrl, json.toString(), new ScriptResponseCallback(this, 1));
        }
    }

    /**
     * 隐藏加载提示
     */
    public final void hideLoading() {
        // Goes through runOnUiThread, so it can be called from HTTP callbacks and from onDestroy.
        runOnUiThread(new DelayedRunnable(this, 6));
    }
    /**
     * 刷新标签下拉框
     */
    public final void setupTagSpinner() {
        // Rebuilds the spinner after the tag list changes and selects the last entry, which is the
        // last tag. Example: with 3 tags, names has 5 entries, so position 4 is selected and
        // selectedTag becomes tagList.get(2).
        tagList = tagStore.getTagItems();
        ArrayList<String> names = new ArrayList<>();
        names.add("请选择标签");
        names.add("新建标签");
        for (TagItem tag : tagList) { names.add(tag.name); }
        SpinnerTextAdapter spinAdapter = new SpinnerTextAdapter(this, names, 1);
        tagSpinner.setAdapter(spinAdapter);
        if (names.size() > 2) {
            int size = names.size();
            tagSpinner.setSelection(size - 1);
            int lastIndex = size - 3;
            if (lastIndex < tagList.size()) {
                TagItem lastTag = tagList.get(lastIndex);
                selectedTag = lastTag;
            }
        } else { tagSpinner.setSelection(0); }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_magic) {
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_magic, null);
            EditText countInput = dialogView.findViewById(R.id.et_input);
            TextView hint = dialogView.findViewById(R.id.tv_hint);
            TextView minusText = dialogView.findViewById(R.id.tv_minus);
            TextView plusText = dialogView.findViewById(R.id.tv_plus);
            TextView confirmText = dialogView.findViewById(R.id.tv_confirm);
            // The dialog opens with a count of 10 and a cost hint of 2. The minus stepper is built
            // with mode 1, the plus stepper with mode 0, and both update the input and the hint.
            countInput.setText(String.valueOf(10));

            hint.setText("预计消耗文案点数：" + 2);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();

            minusText.setOnClickListener(new StepperClickListener(this, countInput, hint, 1));
            plusText.setOnClickListener(new StepperClickListener(this, countInput, hint, 0));
            confirmText.setOnClickListener(new ButtonClickHandler(this, countInput, dialog, 1));

            dialog.show();
        } else if (id == R.id.ivBack) {
            // Back always returns RESULT_OK with an empty intent.
            setResult(RESULT_OK, new Intent());
            finish();
        } else if (id == R.id.tv_add) {
            // Collects the ticked texts and their list indexes in list order, so both lists line
            // up one to one.
            ArrayList<String> selected = new ArrayList<>();
            ArrayList<Integer> indexes = new ArrayList<>();
            for (int i = 0; i < selectedFlags.size(); i++) {
                if (selectedFlags.get(i)) { selected.add(scriptTexts.get(i)); indexes.add(i); }
            }
            if (selected.isEmpty()) { Toast.makeText(this, "请先选择要采纳的话术", Toast.LENGTH_SHORT).show(); return; }

            Set<String> foundWords = new HashSet<>();
            // The visible range is read once, so only rows that are on screen are highlighted.
            // Other rows only get their sensitiveWordsPerItem entry updated.
            int firstVisible = listView.getFirstVisiblePosition(); int lastVisible = listView.getLastVisiblePosition();

            // Padding with empty arrays and trimming extras makes sensitiveWordsPerItem match
            // scriptTexts in length, so set(idx) below stays in range.
            while (sensitiveWordsPerItem.size() < scriptTexts.size()) { sensitiveWordsPerItem.add(new String[0]); }
            while (sensitiveWordsPerItem.size() > scriptTexts.size()) { sensitiveWordsPerItem.remove(sensitiveWordsPerItem.size() - 1); }

            for (int idx : indexes) {
                String text = scriptTexts.get(idx);
                String[] matches = AppUtils.findSensitiveWords(this, text);
                sensitiveWordsPerItem.set(idx, matches);
                if (matches.length > 0) {
                    Collections.addAll(foundWords, matches);
                    if (idx >= firstVisible && idx <= lastVisible) {
                        // Child views are indexed from the first visible row. For example, item 7
                        // with the first visible row at 5 is child 2.
                        View child = listView.getChildAt(idx - firstVisible);
                        EditText edit = child.findViewById(R.id.scriptContent);
                        AppUtils.highlightKeywords(this, edit, matches);
                    }
                }
            }

            if (!foundWords.isEmpty()) {
                // foundWords is a HashSet, so each word appears once in the message, in no fixed
                // order. The selected texts are passed to ConfirmClickListener.
                AppUtils.showConfirmDialog(this, "敏感词提示", "“" + TextUtils.join("、", foundWords) + "”属于敏感词，是否继续添加", "继续添加", "去修改", new ConfirmClickListener(this, 1, selected), null);
            } else { addScripts(selected); }
        } else if (id == R.id.tv_validity_panel) { showValidityDialog(); }
        else if (id == R.id.tv_policy_panel) { showPolicyDialog(); }
    }

    /**
     * 添加话术
     */
    public final void addScripts(ArrayList<String> list) {
        if (basicScripts != null) {
            // Each new script is stored as {text, chosen tag or ""}, one row per selected item, in selection
            // order.
            String[][] array = new String[list.size()][2];
            // Scripts are added in selection order. With no tag chosen, each row's tag column is
            // an empty string.
            for (int i = 0; i < list.size(); i++) { array[i][0] = list.get(i); array[i][1] = selectedTag != null ? selectedTag.name : ""; }
            basicScripts.appendScripts(array);
            int count = basicScripts.getScriptCount();
            countText.setText("（已有" + count + "条）");
            // The plan is saved only after the new scripts have been appended to it.
            planManager.savePlan(planDetails);
            // Every suggestion is cleared, not only the ones just added. onChanged runs after the
            // flags are cleared, so the add button returns to its disabled look.
            scriptTexts.clear(); selectedFlags.clear(); onChanged(); adapter.notifyDataSetChanged(); searchPanel.setPanelVisible(false); resultLayout.setVisibility(View.GONE); sensitiveWordsPerItem.clear();
            Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
        } else { Toast.makeText(this, "话术块不存在", Toast.LENGTH_SHORT).show(); }
    }

    /**
     * 展示有效期及预约设置弹窗
     */
    public final void showValidityDialog() {
        Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.dialog_aftersale_validity);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        // 设置dialog的宽度为屏幕的85%
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: on a screen 1080 px wide, the dialog is 918 px wide.
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
        window.setAttributes(lp);

        EditText validityInput = dialog.findViewById(R.id.et_validity_days);
        RadioButton reservationYes = dialog.findViewById(R.id.rb_reservation_yes);
        RadioButton reservationNo = dialog.findViewById(R.id.rb_reservation_no);
        // The dialog opens with the current values. Reservation "1" ticks yes; anything else,
        // including empty, ticks no.
        validityInput.setText(validityPeriod);
        if ("1".equals(reservationStatus)) {
            reservationYes.setChecked(true);
        } else {
            reservationNo.setChecked(true);
        }
        TextView cancelText = dialog.findViewById(R.id.tv_validity_cancel);
        TextView submitText = dialog.findViewById(R.id.tv_validity_submit);

        dialog.show();
        cancelText.setOnClickListener(new DialogDismissListener(dialog, 3));

        // Saving is handled by ActionClickListener2, which receives the validity input, the yes
        // button and the dialog.
        submitText.setOnClickListener(new ActionClickListener2(this, validityInput, reservationYes, dialog, 0));
    }

    /**
     * 展示售后政策弹窗
     */
    public final void showPolicyDialog() {
        Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.dialog_aftersale_policy);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        // 设置dialog的宽度为屏幕的85%
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
        window.setAttributes(lp);

        EditText policyInput = dialog.findViewById(R.id.et_aftersale_policy);
        // Posted 100 ms later on a Handler tied to the calling thread, which is the UI thread
        // here, with the policy input as its argument.
        new Handler().postDelayed(new ActionRunnable(this, 7, policyInput), 100);
        dialog.findViewById(R.id.btn_use_default_policy).setOnClickListener(new MultiActionClickListener(this, 0, policyInput));
        TextView cancelText = dialog.findViewById(R.id.tv_validity_cancel);
        TextView submitText = dialog.findViewById(R.id.tv_validity_submit);
        // The input starts with the current policy text.
        policyInput.setText(policy);
        dialog.show();
        cancelText.setOnClickListener(new DialogDismissListener(dialog, 2));

        // 提交/保存售后政策
        submitText.setOnClickListener(new PolicySaveClickListener(this, policyInput, dialog, 1));
    }

    /**
     * 加载售后信息(预约状态/有效期/售后政策)
     */
    public final void loadAfterSaleInfo() {
        SharedPreferences preferences = getSharedPreferences("afterSaleInfo", MODE_PRIVATE);
        // The stored data is one JSON object keyed by planId. Each entry holds the strings
        // needReservation, validityDay and afterSalePolicy. With no data, "{}" is parsed.
        String jsonString = preferences.getString("data", "{}");

        String[] info;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // 先检查key是否存在
            if (jsonObject.has(planId)) {
                JSONObject innerObj = jsonObject.getJSONObject(planId);
                // A missing field makes getString throw. The catch below then treats all three
                // settings as unset, just as an absent planId does.
                info = new String[]{innerObj.getString("needReservation"), innerObj.getString("validityDay"), innerObj.getString("afterSalePolicy")};
            } else { info = new String[]{"", "", ""}; }
        } catch (JSONException e) { e.printStackTrace(); info = new String[]{"", "", ""}; }

        String currentPlatformId = platformId;
        // The policy platform list is checked first, and only one settings row is made visible.
        if (PlatformConfig.POLICY_PLATFORMS.contains(currentPlatformId)) {
            policyRow.setVisibility(View.VISIBLE); // 显示售后政策布局
            policy = info[2];
            policyText.setText(TextUtils.isEmpty(policy) ? "未设置" : policy);

            if (TextUtils.isEmpty(policy)) {    // 未设置售后政策
                // When no policy is saved, a dialog asks the user to set one before scripts can be
                // fetched.
                AppUtils.showConfirmDialog(this, "提示", "请先设置售后政策", "去设置", "取消", new PostDelayedCallback(this, 0), null);
            }
        }
        else if (PlatformConfig.VALIDITY_PLATFORMS.contains(currentPlatformId)) {
            reservationRow.setVisibility(View.VISIBLE);
            reservationStatus = info[0];
            validityPeriod = info[1];
            validityText.setText(TextUtils.isEmpty(validityPeriod) ? "未设置" : validityPeriod);
            // An empty status shows "未设置", "1" shows "是", and any other value shows "否".
            if (TextUtils.isEmpty(reservationStatus)) { reservationText.setText("未设置"); } else { reservationText.setText("1".equals(reservationStatus) ? "是" : "否"); }

            // The prompt depends only on the reservation status, so a validity value that is
            // stored without a status still triggers it.
            if (TextUtils.isEmpty(reservationStatus)) { // 未设置预约规则
                AppUtils.showConfirmDialog(this, "提示", "请先设置售后信息", "去设置", "取消", new PostDelayedCallback(this, 1), null);
            }
        }
    }


    @Override
    public final ListView getListView() { return listView; }

    @Override
    public final void replaceItem(int position, String newItem) {
        // Only the text is replaced. The selection flag and the sensitive-word entry at that
        // position stay as they were.
        scriptTexts.set(position, newItem);
    }

    @Override
    public final void onChanged() {
        // The add button looks enabled as soon as any flag is true, and disabled when none are,
        // including when the list is empty.
        boolean hasChecked = false;
        for (int i = 0; i < selectedFlags.size(); i++) {
            if (selectedFlags.get(i)) {
                hasChecked = true;
                break;
            }
        }

        if (hasChecked) {
            addButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            addButton.setBackgroundResource(R.drawable.bg_add_enabled);
        } else {
            addButton.setTextColor(getResources().getColor(R.color.text20));
            addButton.setBackgroundResource(R.drawable.bg_add_disabled);
        }
    }

    @Override
    public final KeywordAdapter getAdapter() {
        return adapter;
    }

    @Override
    public final ArrayList getMatches() {
        return scriptTexts;
    }

    @Override
    public final void replaceAllText(String replace, String replacement) {
        // Each item is rewritten with a literal replace of every occurrence. For example,
        // replacing "亲" with "您" turns "亲，亲爱的" into "您，您爱的".
        for (int i = 0; i < scriptTexts.size(); i++) {
            String item;
            item = scriptTexts.get(i);
            if (item.contains(replace)) {
                String newItem = item.replace(replace, replacement);
                scriptTexts.set(i, newItem);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // shutdown lets queued tasks finish but accepts no new ones. The loading indicator is then
        // hidden through the UI thread.
        super.onDestroy();
        // 清理线程池资源
        if (executor != null && !executor.isShutdown()) { executor.shutdown(); }
        hideLoading();
    }
}
