/*
 * Shows a list of AI-generated transition scripts for one plan, lets the user select them, checks
 * them for sensitive words and appends them to the plan's type-1 script block, and builds requests
 * for more scripts. onCreate reads planId and platformId from the intent, loads the plan through
 * PlanManager, and wires up the script list, the store template spinner and the tag spinner. The
 * lists scriptTexts, selectedFlags and wordHits run in parallel: position i in each refers to the
 * same script. They are handed to the KeywordAdapter, and the SearchHost methods edit them in
 * place. Adding goes from onClick through the sensitive-word check to addScriptsToPlan, which
 * saves the plan and empties the lists; requestExpandScripts posts generation parameters to a
 * CallbackDispatcher.
 */
package com.garrato.af_pub.activity;

import app.ui.ActivityInsetsHandler;
import app.plan.PlanManager;

import androidx.core.view.ViewCompat;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import app.core3.StoreTemplateRepository;

import app.playback.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.TransitionTask;
import app.ui.TransitionCreditClickListener;
import app.ui.CreditDialogClickListener;
import app.ui.DismissDialogListener;
import app.ui.ConfirmClickListener;
import app.ui.SpinnerItemSelectedListener;
import app.ui.SpinnerSelectionListener;

import app.settings.ChangeListener;
import app.settings.KeywordAdapter;
import app.settings.SpinnerTextAdapter;

import app.platform.PlatformConfig;

import app.core3.HttpUtils;
import app.core3.AppUtils;
import app.core3.SearchHost;
import app.core3.SearchPanel;
import app.core3.StoreTemplateRepository;
import app.core3.TagItem;
import app.core3.TagManager;
import app.core3.Logger;

import app.core2.CallbackDispatcher;

public class AiTransitionScriptsActivity extends BaseActivity implements View.OnClickListener, ChangeListener, SearchHost {
    private static final String TAG = "AiTransitionScriptsActivity";
    public static final int DEFAULT_STATE = 0;

    public ExecutorService executor;
    public String platformId;
    public String storeName;

    public StoreTemplateRepository templateStore;
    public ArrayAdapter templateAdapter;
    /**
     * Sent unchanged as the usedTemplateIds property of every expand request.
     */
    public String usedTemplateIds = "";  // 已使用的模板ID

    // 标签相关控件
    public List tags;

    // AI话术相关控件
    public final ArrayList selectedFlags = new ArrayList();
    /**
     * The script strings shown in the list, which getMatches returns and replaceAllText and
     * replaceItem edit in place.
     */
    public final ArrayList scriptTexts = new ArrayList();
    public final ArrayList extraList = new ArrayList();
    public final ArrayList wordHits = new ArrayList();//敏感词列表,长度和scriptTexts相同
    public KeywordAdapter listAdapter;
    public SearchPanel viewBinder;

    public EmptyView emptyView;
    public ImageView coverImageA;
    public ImageView coverImageB;
    public ImageView coverImageC;
    public EditText firstEdit;
    public EditText secondEdit;
    public TextView firstLabel;
    public TextView secondLabel;
    public TextView thirdLabel;
    public TextView fourthLabel;
    public RelativeLayout firstPanel;
    public RelativeLayout newTagPanel;
    public TagManager tagRepository;
    public TextView addButton;
    public TextView existingCountView;
    public ListView listView;
    public Spinner templateSpinner;
    public Spinner tagSpinner;

    public TextView hintView;
    public AlertDialog dialog;

    public PlanManager planManager;
    public PlanDetails planDetails;
    public BasicScripts basicScripts;
    /**
     * requestExpandScripts asks for at most maxScripts minus currentScripts scripts per call.
     */
    public int maxScripts;
    public int currentScripts;

    /**
     * Null until loadTags picks a tag; addScriptsToPlan then stores an empty tag name with each
     * script.
     */
    public TagItem selectedTag;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ai_transition_scripts);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new ActivityInsetsHandler(28));

        emptyView = findViewById(R.id.empty_view);
        templateSpinner = findViewById(R.id.template_spinner);

        // 初始化AI话术相关控件
        addButton = findViewById(R.id.add_button);
        existingCountView = findViewById(R.id.existing_count);
        addButton.setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ai_add_button).setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);

        firstEdit = findViewById(R.id.edit_first);
        secondEdit = findViewById(R.id.edit_second);
        coverImageA = findViewById(R.id.image_cover_A);
        coverImageB = findViewById(R.id.image_cover_B);
        firstLabel = findViewById(R.id.label_A_Text);
        secondLabel = findViewById(R.id.label_A_interactions);
        firstPanel = findViewById(R.id.panel_interaction_A);
        thirdLabel = findViewById(R.id.label_interact);
        fourthLabel = findViewById(R.id.label_like);
        coverImageC = findViewById(R.id.image_cover_A2);
        newTagPanel = findViewById(R.id.new_tag_panel);
        tagSpinner = findViewById(R.id.tag_spinner);

        // 1. 获取传递参数
        Intent intent = getIntent();

        String planId = intent.getStringExtra("planId");
        platformId = intent.getStringExtra("platformId");

        // 4. 获取方案
        planManager = PlanManager.getInstance(this);
        planDetails = planManager.getPlan(planId);

        // 5. 初始化话术块
        basicScripts = planDetails.getScriptsInfo().getBlockByType(1);

        // 6. 显示当前话术数量
        int currentCount = (basicScripts != null) ? basicScripts.getScriptCount() : 0;
        existingCountView.setText("（已有" + currentCount + "条）");

        // 7. 初始化AI话术列表
        listAdapter = new KeywordAdapter(this, scriptTexts, selectedFlags, wordHits, this);
        listView = findViewById(R.id.list_of_ai_scripts);
        listView.setAdapter(listAdapter);
        listView.setEmptyView(emptyView);

        // 8. 初始化模板下拉
        templateStore = new StoreTemplateRepository(this);
        List templates = templateStore.getTemplates();
        List names = new ArrayList();
        // With no templates the spinner still gets the single placeholder entry, so it is never
        // empty, and the empty view is forced visible.
        if (templates.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            names.add("暂无数据");
        }
        for (StoreTemplateRepository.StoreTemplate template : (List<StoreTemplateRepository.StoreTemplate>) templates) {
            names.add(template.storeName);
        }
        templateAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, names);
        templateSpinner.setAdapter(templateAdapter);

        templateSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(3, this));

        // 10. 初始化标签选择Spinner
        tagRepository = TagManager.getInstance(this);
        tags = tagRepository.getTagItems();
        // Positions 0 and 1 are fixed entries and tag k sits at position k + 2; loadTags builds
        // the same layout and relies on this offset.
        List<String> spinnerItems = new ArrayList<>();
        spinnerItems.add("请选择标签");
        spinnerItems.add("新建标签");
        for (TagItem tag : (List<TagItem>) tags) {
            spinnerItems.add(tag.name);
        }
        SpinnerTextAdapter tagAdapter = new SpinnerTextAdapter(this, spinnerItems, 1);
        tagSpinner.setAdapter(tagAdapter);
        tagSpinner.setSelection(0);

        // A one-element array gives the listener a mutable flag that starts as true.
        final boolean[] isFirstTagSelection = {true};
        tagSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, 3, isFirstTagSelection));
        viewBinder = new SearchPanel(this);
        viewBinder.bind(firstEdit, secondEdit, coverImageA, coverImageB, firstLabel, secondLabel, thirdLabel, fourthLabel, firstPanel, coverImageC);
        // 初始化线程池
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.back_layout) {
            finish();
        } else if (id == R.id.add_button) {
            // Collects the selected contents and their positions together, so the sensitive-word
            // results can be written back to the matching wordHits slots.
            ArrayList<String> selectedScriptsList = new ArrayList<>();
            ArrayList<Integer> selectedIndices = new ArrayList<>();//已被选中的话术
            for (int i = 0; i < selectedFlags.size(); i++) {
                if ((Boolean) selectedFlags.get(i)) {
                    String scriptContent = (String) scriptTexts.get(i);
                    selectedScriptsList.add(scriptContent);
                    selectedIndices.add(i);
                }
            }
            if (selectedScriptsList.isEmpty()) {
                Toast.makeText(this, "请先选择要采纳的话术", Toast.LENGTH_SHORT).show();
                return;
            }
            Set<String> sensitiveWordsSet = new HashSet<>();//已选话术中的敏感词
            int firstVisible = listView.getFirstVisiblePosition();
            int lastVisible = listView.getLastVisiblePosition();
            // 初始化/调整wordHits
            while (wordHits.size() < scriptTexts.size()) {
                wordHits.add(new String[0]);
            }
            while (wordHits.size() > scriptTexts.size()) {
                wordHits.remove(wordHits.size() - 1);
            }
            // 遍历选中的话术，更新敏感词列表
            for (int index : (ArrayList<Integer>) selectedIndices) {
                String content = (String) scriptTexts.get(index);
                String[] hits = AppUtils.findSensitiveWords(this, content);
                wordHits.set(index, hits);
                if (hits.length > 0) {
                    // A set, so a word found in several scripts appears once in the dialog.
                    Collections.addAll(sensitiveWordsSet, hits);
                    // 直接在选中的列表实时高亮
                    if (index >= firstVisible && index <= lastVisible) {
                        int childIndex = index - firstVisible;
                        View itemView = listView.getChildAt(childIndex);
                        android.widget.EditText editText = itemView.findViewById(R.id.edit_text);
                        AppUtils.highlightKeywords(this, editText, hits);
                    }
                }
            }
            if (!sensitiveWordsSet.isEmpty()) {
                // The words are joined with "、" in the set's iteration order, which is not fixed.
                String msg = "“" + TextUtils.join("、", sensitiveWordsSet) + "”属于敏感词，是否继续添加";
                // The listener gets the selected list, and nothing is added here while sensitive
                // words are present.
                AppUtils.showConfirmDialog(this, "敏感词提示", msg, "继续添加", "去修改", new ConfirmClickListener(this, 6, selectedScriptsList), null);
            } else {
                addScriptsToPlan(selectedScriptsList);
            }

        } else if (id == R.id.ai_add_button) {
            // Asks for a number of scripts; the confirm button's listener gets the input field and
            // the dialog, with mode 1.
            final View scriptsNumDialog = getLayoutInflater().inflate(R.layout.dialog_enter_scripts_num, null);

            final EditText aiScriptNumEnter = scriptsNumDialog.findViewById(R.id.content_input);
            final TextView cancel = scriptsNumDialog.findViewById(R.id.dialog_cancel);
            final TextView confirm = scriptsNumDialog.findViewById(R.id.dialog_confirm);

            final AlertDialog scriptsNumDialogBuilder = new AlertDialog.Builder(this).setView(scriptsNumDialog).create();

            confirm.setOnClickListener(new CreditDialogClickListener(this, aiScriptNumEnter, scriptsNumDialogBuilder, 1));
            cancel.setOnClickListener(new DismissDialogListener(scriptsNumDialogBuilder, 0));

            scriptsNumDialogBuilder.show();
        } else if (id == R.id.cancel_button) {
            final View cancelBuilder = getLayoutInflater().inflate(R.layout.dialog_confirm_cancel, null);

            final AlertDialog dialogBuilder = new AlertDialog.Builder(this).setView(cancelBuilder).create();

            final EditText contentInput = cancelBuilder.findViewById(R.id.count_input);
            final TextView scriptCost = cancelBuilder.findViewById(R.id.script_cost_hint);
            final TextView minus = cancelBuilder.findViewById(R.id.btn_minus);
            final TextView plus = cancelBuilder.findViewById(R.id.btn_plus);
            final TextView confirm = cancelBuilder.findViewById(R.id.dialog_per);

            // 初始化显示
            contentInput.setText(String.valueOf(10)); // 初始10个话术条
            scriptCost.setText("预计消耗文案点数：" + 2 * 1);

            minus.setOnClickListener(new TransitionCreditClickListener(this, contentInput, scriptCost, 0));
            plus.setOnClickListener(new TransitionCreditClickListener(this, contentInput, scriptCost, 1));
            confirm.setOnClickListener(new CreditDialogClickListener(this, contentInput, dialogBuilder, 0));

            dialogBuilder.show();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The executor is shut down only if onCreate reached its creation and it is still running.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        runOnUiThread(new TransitionTask(this, 0));
    }

    public final void addScriptsToPlan(ArrayList scriptContents) {
        if (basicScripts != null) {

            String tagName = (selectedTag != null) ? selectedTag.name : "";

            // One row per script: column 0 is the text and column 1 the tag name; for example, two
            // scripts with tag "A" give {{s1, "A"}, {s2, "A"}}.
            String[][] scriptsWithTag = new String[scriptContents.size()][2];

            for (int i = 0; i < scriptContents.size(); i++) {

                scriptsWithTag[i][0] = (String) scriptContents.get(i);

                scriptsWithTag[i][1] = tagName;

            }

            basicScripts.appendScripts(scriptsWithTag);

            // The count is read after appendScripts, so the label shows the block's new total.
            int currentCount = basicScripts.getScriptCount();
            existingCountView.setText("（已有" + currentCount + "条）");
            planManager.savePlan(planDetails);
            // Once saved, the candidates are dropped. onChanged then sees no selection and
            // restores the plain button style before the adapter is told to redraw.
            scriptTexts.clear();
            selectedFlags.clear();
            onChanged();
            listAdapter.notifyDataSetChanged();
            wordHits.clear();
            viewBinder.setPanelVisible(false);
            newTagPanel.setVisibility(View.GONE);
            Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "话术块不存在", Toast.LENGTH_SHORT).show();
        }
    }

    public final void requestExpandScripts() {
        // 计算请求的条数，不超过maxScripts - currentScripts和每次上限
        int requestCount = Math.min(maxScripts - currentScripts, 5);
        if (requestCount <= 0) {
            runOnUiThread(new TransitionTask(this, 0));
            runOnUiThread(new TransitionTask(this, 2));
            return;
        }
        // 构建JSON参数
        JsonObject productInfo = new JsonObject();
        productInfo.addProperty("店铺名称", storeName);

        JsonObject data = new JsonObject();
        data.add("productInfo", productInfo);
        // 121 wins when a platform is in both sets, because the daily-price set is checked first;
        // platforms in neither set keep 122.
        int categoryId = 122;
        if (PlatformConfig.dailyPricePlatforms.contains(platformId)) {
            categoryId = 121;
        } else if (PlatformConfig.originalPricePlatforms.contains(platformId)) {
            categoryId = 120;
        }
        data.addProperty("categoryId", categoryId);
        data.addProperty("scriptType", 1);
        data.addProperty("usedTemplateIds", usedTemplateIds);//已使用的模板ID
        data.addProperty("count", requestCount);

        String jsonParams = data.toString();

        // 记录请求参数
        Logger.debug(TAG, "批量生成参数: " + jsonParams);

        // The reply is handled by the CallbackDispatcher in mode 11; this method returns before
        // the reply arrives.
        HttpUtils.postJson("/api/script/expand", jsonParams, new CallbackDispatcher(11, this));
    }

    /**
     * Rebuilds the tag spinner after the tag list changes and selects the last entry, which under
     * the layout built in onCreate is the last tag.
     */
    public final void loadTags() {
        // 重新加载标签数据
        tags = tagRepository.getTagItems();
        List<String> spinnerItems = new ArrayList<>();
        spinnerItems.add("请选择标签");
        spinnerItems.add("新建标签");
        for (TagItem tag : (List<TagItem>) tags) {
            spinnerItems.add(tag.name);
        }
        SpinnerTextAdapter tagAdapter = new SpinnerTextAdapter(this, spinnerItems, 1);
        tagSpinner.setAdapter(tagAdapter);

        // 选中刚刚创建的标签
        if (spinnerItems.size() > 2) {
            int selectIndex = spinnerItems.size() - 1; // 新建的标签在长度-1, index
            tagSpinner.setSelection(selectIndex);
            // Removes the two fixed entries. For example, 3 tags give 5 items: position 4 is
            // selected and tags.get(2) is chosen.
            int index = selectIndex - 2;
            if (index < tags.size()) {
                selectedTag = (TagItem) tags.get(index);
            }
        } else {
            // With no tags, only the two fixed entries exist, so the placeholder is selected and
            // the tag is cleared.
            tagSpinner.setSelection(DEFAULT_STATE);
            selectedTag = null;
        }
    }

    @Override
    public final ListView getListView() {
        return listView;
    }

    @Override
    public final KeywordAdapter getAdapter() {
        return listAdapter;
    }

    @Override
    public final ArrayList getMatches() {
        return scriptTexts;
    }

    @Override
    public final void onChanged() {
        // 检查是否有选中项
        boolean hasSelected = false;
        for (int i = 0; i < selectedFlags.size(); i++) {
            if ((Boolean) selectedFlags.get(i)) {
                hasSelected = true;
                break;
            }
        }
        if (hasSelected) {
            addButton.setTextColor(this.getResources().getColor(R.color.tone6_active));
            addButton.setBackgroundResource(R.drawable.button_green_bg);
        } else {
            addButton.setTextColor(this.getResources().getColor(R.color.primary_text));
            addButton.setBackgroundResource(R.drawable.button_bg);
        }
    }

    @Override
    public final void replaceAllText(String keyword, String replacement) {
        // Each script has every occurrence of keyword replaced; the adapter is not notified here.
        for (int i = DEFAULT_STATE; i < scriptTexts.size(); i++) {
            String script = (String) scriptTexts.get(i);
            if (script.contains(keyword)) {
                script = script.replace(keyword, replacement);
                scriptTexts.set(i, script);
            }
        }
    }

    @Override
    public final void replaceItem(int index, String newContent) {
        // index must lie within scriptTexts, or set throws IndexOutOfBoundsException.
        scriptTexts.set(index, newContent);
    }

    /**
     * Trims the text before parsing. Empty, non-numeric or out-of-int-range input all throw
     * NumberFormatException and give 0; for example, " 12 " gives 12 and "abc" gives 0.
     */
    public static int parseIntOrZero(EditText input) {
        try {
            String text = input.getText().toString().trim();
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
