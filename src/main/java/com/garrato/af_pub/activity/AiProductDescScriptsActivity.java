/*
 * Screen where the user picks a product template, requests AI-generated product-description
 * scripts in small batches, checks the selected ones for sensitive words, and appends them to a
 * plan's script block. onCreate reads the plan and platform from the Intent, takes the plan's
 * block of type 2, binds the list adapter and search panel to shared lists, loads templates into
 * the spinner, and starts a single-thread executor. scriptTexts, selectedFlags and sensitiveWords
 * are parallel lists indexed by list position; the adapter, the search panel and the add action
 * all read them by that index. requestExpand posts at most three items per call to the expand
 * endpoint, and onClick routes back, batch-count, add and template-edit actions.
 */
package com.garrato.af_pub.activity;

import app.ui.ActivityInsetsHandler;
import app.plan.PlanManager;

import androidx.core.view.ViewCompat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.utils.ProductTemplateManager;

import app.playback.BaseActivity;

import app.core2.CallbackDispatcher;

import app.core3.AppUtils;
import app.core3.HttpUtils;
import app.core3.Logger;
import app.core3.SearchHost;
import app.core3.SearchPanel;

import app.settings.ChangeListener;
import app.settings.KeywordAdapter;

import app.ui.ButtonClickHandler;
import app.ui.ConfirmClickListener;
import app.ui.ProductDescRefreshTask;
import app.ui.ScriptCountClickListener;
import app.ui.SpinnerSelectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import script.ScriptType;

import app.platform.PlatformConfig;

/**
 * AI生成商品描述话术界面
 */
public class AiProductDescScriptsActivity extends BaseActivity implements View.OnClickListener, ChangeListener, SearchHost {
    public static final int INITIAL_POS = 0;

    // 控件
    public TextView headerText, stepOneText, stepTwoText, stepThreeText, hintText, addButton, countText;
    public TextView dailyPriceLabel, livePriceLabel, templateHint, fullChangeButton, sendButton, cancelChangeButton, rightMoveButton, tipText;
    public LinearLayout contentLayout;
    public EmptyView emptyView;
    public ListView scriptListView;
    public EditText beforeInput, afterInput;
    public ImageView beforeButton, afterButton, leftMoveButton;
    public RelativeLayout bottomBar;
    public Spinner planSpinner;

    // 数据
    public final ArrayList<Boolean> selectedFlags = new ArrayList<>();
    public final ArrayList<String> scriptTexts = new ArrayList<>();
    public KeywordAdapter scriptAdapter;
    public SearchPanel scriptBinder;
    public PlanDetails planDetails;
    public PlanManager planManager;
    public String platformId;

    // 商品模板
    public ArrayList<ProductTemplateManager.ProductTemplate> templateList;
    public ProductTemplateManager.ProductTemplate currentTemplate;

    /**
     * Sent unchanged as usedTemplateIds in every expand request body; starts empty.
     */
    public String usedTemplateIds = "";
    /**
     * Together with totalCount this sets the batch size in requestExpand: min(totalCount -
     * existingCount, 3), e.g. 10 - 8 gives 2, and 10 - 10 gives 0, which takes the finish path.
     */
    public int existingCount;
    public int totalCount;

    // 线程池
    public ExecutorService executor;
    public AlertDialog dialog;
    public TextView progressText;
    /**
     * Per-position arrays of sensitive words, shared with the adapter; realigned to the length of
     * scriptTexts before each scan in the add action.
     */
    public final ArrayList<String[]> sensitiveWords = new ArrayList<>();
    public final ArrayList unusedList = new ArrayList<>();
    public BasicScripts basicScripts;


    @Override
    public final ListView getListView() {
        return this.scriptListView;
    }

    @Override
    public final KeywordAdapter getAdapter() {
        return this.scriptAdapter;
    }

    @Override
    public final ArrayList getMatches() {
        return this.scriptTexts;
    }

    /**
     * Replaces every occurrence of keyword in each entry in place; entries without it are left
     * untouched, and no adapter refresh happens here.
     */
    @Override
    public final void replaceAllText(final String keyword, final String scriptTemplates) {
        for (int i = 0; i < this.scriptTexts.size(); i++) {
            final String item = this.scriptTexts.get(i);
            if (item.contains(keyword)) {
                this.scriptTexts.set(i, item.replace(keyword, scriptTemplates));
            }
        }
    }

    /**
     * Overwrites one entry; position must be a valid index or ArrayList throws
     * IndexOutOfBoundsException.
     */
    @Override
    public final void replaceItem(int position, String text) {
        this.scriptTexts.set(position, text);
    }

    /**
     * Sets the add button's look from the flags: white text on add_btn_bg2 if at least one entry
     * is selected, otherwise gray on add_btn_bg1, which also covers an empty list.
     */
    @Override
    public final void onChanged() {
        boolean anySelected = false;
        for (int i = 0; i < selectedFlags.size(); i++) {
            if ((boolean) selectedFlags.get(i)) {
                anySelected = true;
                break;
            }
        }
        if (anySelected) {
            addButton.setTextColor(getResources().getColor(R.color.white));
            addButton.setBackgroundResource(R.drawable.add_btn_bg2);
        } else {
            addButton.setTextColor(getResources().getColor(R.color.gray_btn));
            addButton.setBackgroundResource(R.drawable.add_btn_bg1);
        }
    }

    /**
     * 解析数字文本，无法解析时返回0
     */
    public static int parseIntText(EditText et) {
        try {
            // Text is trimmed first, so " 12 " gives 12; empty text, letters or values beyond int
            // range such as "99999999999" all end in the catch and give 0.
            return Integer.parseInt(et.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 加载商品模板并填充下拉
     */
    public final void loadTemplates() {
        // Templates from every platform are listed, not only those for platformId.
        templateList = new ProductTemplateManager(this).getAllTemplates();
        Logger.debug("AiProductDescScriptsActivity", "所有平台模板数量: " + templateList.size());

        ArrayList tempProductList = new ArrayList();

        // Row 0 is always a placeholder ("暂无数据" or "请选择"), so template j sits at spinner position
        // j + 1; onActivityResult depends on this offset.
        if (templateList.isEmpty()) {
            tempProductList.add("暂无数据");
        } else {
            tempProductList.add("请选择");
            for (ProductTemplateManager.ProductTemplate p : templateList) {
                String platformName = PlatformConfig.getPlatformName(p.platformId);
                tempProductList.add(p.productName + " (" + platformName + ")");
            }
        }

        // 下拉绑定
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(
                this,
                R.layout.spinner_item,
                tempProductList
        );
        planSpinner.setAdapter(spinnerAdapter);
        planSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(1,this));  // 下拉选择商品
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the startActivityForResult call in the edit_product_btn branch.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Id 0 means no template came back; otherwise the list is reloaded so the new
                // template is present, then selected by id, e.g. a match at index 2 selects
                // position 3.
                int newProductId = data.getIntExtra("productTempId", 0);
                if (newProductId != 0) {
                    loadTemplates();
                    if (templateList != null) {
                        for (int j = 0; j < templateList.size(); j++) {
                            if (((ProductTemplateManager.ProductTemplate) templateList.get(j)).id == newProductId) {
                                planSpinner.setSelection(j + 1);
                                break;
                            }
                        }
                    }
                }
            } else {
                // Any result that is not RESULT_OK returns the spinner to the placeholder row.
                planSpinner.setSelection(0);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_desc_scripts);

        View rootView = findViewById(R.id.main_ai_product_desc_scripts);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new ActivityInsetsHandler(25));

        /** 控件初始化 */
        planSpinner = (Spinner) findViewById(R.id.plan_spinner);
        templateHint = (TextView) findViewById(R.id.template_hint);
        headerText = (TextView) findViewById(R.id.layout_header_text);
        stepOneText = (TextView) findViewById(R.id.textView_one);
        stepTwoText = (TextView) findViewById(R.id.textView_two);
        stepThreeText = (TextView) findViewById(R.id.textView_three);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        hintText = (TextView) findViewById(R.id.scripts_hint);
        addButton = (TextView) findViewById(R.id.add_script_btn);
        countText = (TextView) findViewById(R.id.scripts_count);
        scriptListView = (ListView) findViewById(R.id.script_list_view);
        dailyPriceLabel = (TextView) findViewById(R.id.daily_price_label);
        livePriceLabel = (TextView) findViewById(R.id.live_price_label);

        /** 设置点击监听 **/
        this.addButton.setOnClickListener(this);
        this.findViewById(R.id.back_btn).setOnClickListener(this);
        this.findViewById(R.id.add_word_btn).setOnClickListener(this);
        this.findViewById(R.id.edit_product_btn).setOnClickListener(this);

        /** 搜索控件初始化 */
        this.beforeInput = (EditText) this.findViewById(R.id.edt_input_before_send);
        this.afterInput = (EditText) this.findViewById(R.id.edt_input_after_send);
        this.beforeButton = (ImageView) this.findViewById(R.id.imgbtn_before_send);
        this.afterButton = (ImageView) this.findViewById(R.id.imgbtn_after_send);
        this.fullChangeButton = (TextView) this.findViewById(R.id.btn_full_change);
        this.sendButton = (TextView) this.findViewById(R.id.texf_send);
        this.bottomBar = (RelativeLayout) this.findViewById(R.id.rlt_bottom_global_input);
        this.cancelChangeButton = (TextView) this.findViewById(R.id.txt_cancel_change);
        this.rightMoveButton = (TextView) this.findViewById(R.id.txt_right_move_btn);
        this.leftMoveButton = (ImageView) this.findViewById(R.id.btn_left_move_im);


        // 从Intent获取平台信息
        Intent intent = getIntent();
        platformId = intent.getStringExtra("platformId");
        String planId = intent.getStringExtra("planId");

        // Block type 2 is the one adopted scripts are appended to; when it is missing the count
        // shows 0 and addScripts only shows a toast.
        planManager = PlanManager.getInstance(this);
        planDetails = planManager.getPlan(planId);
        basicScripts = planDetails.getScriptsInfo().getBlockByType(2);
        int scriptCount = basicScripts != null? basicScripts.getScriptCount() : 0;
        countText.setText("（已有" + scriptCount + "条）");

        // 日常价、直播价标签
        if (PlatformConfig.dailyPricePlatforms.contains(platformId)) {
            dailyPriceLabel.setText("日常价：");
            livePriceLabel.setText("直播价：");
        }
        if (PlatformConfig.dailyPricePlatforms.contains(platformId)) {
            dailyPriceLabel.setText("日常价：");
            livePriceLabel.setText("直播价：");
        }

        // 列表初始化
        scriptAdapter = new KeywordAdapter(this, scriptTexts, selectedFlags, sensitiveWords, this);
        scriptListView.setAdapter(scriptAdapter);
        scriptListView.setEmptyView(emptyView);

        // 加载下拉模板
        loadTemplates();

        // 搜索条绑定
        this.scriptBinder = new SearchPanel(this);
        this.scriptBinder.bind(
                this.beforeInput,
                this.afterInput,
                this.beforeButton,
                this.afterButton,
                this.fullChangeButton,
                this.sendButton,
                this.cancelChangeButton,
                this.rightMoveButton,
                this.bottomBar,
                this.leftMoveButton
        );

        // 初始化线程池
        executor = Executors.newSingleThreadExecutor();
    }


    /** 点击事件处理 */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.add_word_btn) {
            // 加词按钮→弹出输入数量对话框
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_input_scripts_count, null);
            EditText inputEt = dialogView.findViewById(R.id.et_input_dialog);
            TextView warningTv = dialogView.findViewById(R.id.tv_warning);
            TextView reduceBtn = dialogView.findViewById(R.id.reduce_btn);
            TextView increaseBtn = dialogView.findViewById(R.id.increase_btn);
            TextView returnBtn = dialogView.findViewById(R.id.return_btn);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            // 初始化输入框和提示
            inputEt.setText(String.valueOf(6));
            warningTv.setText("预计消耗文案点数：2");

            // 设置对话框视图
            alertDialog.setView(dialogView);
            Dialog dialog = alertDialog.create();

            // 减少按钮
            reduceBtn.setOnClickListener(new ScriptCountClickListener(this,inputEt,warningTv,0));
            // 增加按钮
            increaseBtn.setOnClickListener(new ScriptCountClickListener(this,inputEt,warningTv,1));

            // 确定按钮
            returnBtn.setOnClickListener(new ButtonClickHandler(this,inputEt,dialog,4));

            // 显示对话框
            dialog.show();
        } else if (id == R.id.add_script_btn) {
            // 添加按钮→收集选中的话术并保存到PlanDetails的ScriptsInfo中
            ArrayList<String> addScripts = new ArrayList<String>();
            ArrayList<Integer> addIndices = new ArrayList<Integer>();

            // 遍历所有话术，找出选中的
            for (int i = 0; i < selectedFlags.size(); i++) {
                if ((boolean) selectedFlags.get(i)) {
                    String scriptText = (String) scriptTexts.get(i);
                    addScripts.add(scriptText);
                    addIndices.add(i);
                }
            }

            if (addScripts.isEmpty()) {
                Toast.makeText(this, "请先选择要采纳的话术", Toast.LENGTH_SHORT).show();
                return;
            }
            // —— 敏感词校验 ——
            Set<String> positions = new HashSet<>();
            int firstVis = scriptListView.getFirstVisiblePosition();
            int lastVis = scriptListView.getLastVisiblePosition();

            // 1. sensitiveWords 长度与 scriptTexts 对齐
            while (sensitiveWords.size() < scriptTexts.size()) {
                sensitiveWords.add(new String[0]);
            }
            while (sensitiveWords.size() > scriptTexts.size()) {
                sensitiveWords.remove(sensitiveWords.size() - 1);
            }

            // 2. 扫描所有选中项，更新 sensitiveWords 并高亮可见项
            for (int idx : addIndices) {
                String text = scriptTexts.get(idx);
                String[] found = AppUtils.findSensitiveWords(this, text);
                sensitiveWords.set(idx, found);

                if (found.length > 0) {
                    Collections.addAll(positions, found);
                    // 高亮：只对可见项处理
                    if (idx >= firstVis && idx <= lastVis) {
                        View childView = scriptListView.getChildAt(idx - firstVis);
                        EditText scriptEdt = childView.findViewById(R.id.scripts_template_edt);
                        AppUtils.highlightKeywords(this, scriptEdt, found);
                    }
                }
            }

            // 3. 弹窗确认
            if (!positions.isEmpty()) {
                String words = "“" + TextUtils.join("、", positions) + "”属于敏感词，是否继续添加";
                AppUtils.showConfirmDialog(this,
                        "敏感词提示",
                        words,
                        "继续添加",
                        "去修改",
                        new ConfirmClickListener(this,3,addScripts),
                        null);
                return;
            }
            // —— 校验通过，执行添加 ——
            addScripts(addScripts);

        } else if (id == R.id.edit_product_btn) {
            // 商品信息按钮→跳转至商品模板界面
            Intent intent = new Intent(this, CreateProductInfo.class);
            intent.putExtra("productTempId", 0);
            intent.putExtra("platformId", this.platformId);
            intent.putExtra("scriptsIndex", ScriptType.PRODUCT_DESC);
            startActivityForResult(intent, 0);
        }
    }

    // 将选中的话术追加到话术块中并保存
    public final void addScripts(ArrayList<String> addScripts) {
        // currentTemplate must be non-null here; it is read before the basicScripts check.
        String productId = currentTemplate.productId;
        String productName= currentTemplate.productName;

        if (basicScripts != null) {
            // 添加新的脚本
            for (String scriptText : addScripts) {
                // Each stored script is four strings: the text, an empty field, the product name
                // and another empty field.
                String[] newScript = new String[]{scriptText,"",productName,""};
                basicScripts.appendScript(newScript);
            }

            int scriptCount = basicScripts.getScriptCount();
            countText.setText("（已有" + scriptCount + "条）");

            // The whole plan is saved after all new scripts are appended.
            planManager.savePlan(planDetails);

            // 重置状态
            scriptTexts.clear();
            selectedFlags.clear();
            onChanged();
            scriptAdapter.notifyDataSetChanged();
            scriptBinder.setPanelVisible(false);
            sensitiveWords.clear();
            Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "话术块不存在", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     *  生命周期销毁
     */
    @Override
    public final void onDestroy() {
        // shutdown lets already queued tasks finish but rejects new ones; refresh task mode 0 is
        // then posted to the UI thread.
        super.onDestroy();
        // 关闭线程池
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        runOnUiThread(new ProductDescRefreshTask(this,0));
    }

    /** 发起扩写请求（每次最多3条）**/
    public final void requestExpand(){
        // Nothing left to generate: refresh tasks mode 0 and mode 2 are posted to the UI thread
        // and no request is made.
        int toGenerate = Math.min(totalCount-existingCount, 3);
        if (toGenerate <= 0) {
            runOnUiThread(new ProductDescRefreshTask(this, 0));
            runOnUiThread(new ProductDescRefreshTask(this, 2));
            return;
        }

        JsonObject productInfo = new JsonObject();
        // Field keys are the Chinese labels placed in the request's productInfo object.
        productInfo.addProperty("商品名称",      this.currentTemplate.productName);

        productInfo.addProperty("商品描述",      this.currentTemplate.productDesc);
        // Price keys follow the platform: 日常价/直播价 for daily-price platforms, 原价/现价 for
        // original-price platforms, none otherwise; an empty price is sent as "".
        if (PlatformConfig.dailyPricePlatforms.contains(this.platformId)) {
            productInfo.addProperty("日常价",
                    TextUtils.isEmpty(this.currentTemplate.origPrice)
                            ? ""
                            : AppUtils.formatPriceToChinese(this.currentTemplate.origPrice));
            productInfo.addProperty("直播价",
                    TextUtils.isEmpty(this.currentTemplate.curPrice)
                            ? ""
                            : AppUtils.formatPriceToChinese(this.currentTemplate.curPrice));
        }else if (PlatformConfig.originalPricePlatforms.contains(this.platformId)) {
            productInfo.addProperty("原价",
                    TextUtils.isEmpty(this.currentTemplate.origPrice)
                            ? ""
                            : AppUtils.formatPriceToChinese(this.currentTemplate.origPrice));
            productInfo.addProperty("现价",
                    TextUtils.isEmpty(this.currentTemplate.curPrice)
                            ? ""
                            : AppUtils.formatPriceToChinese(this.currentTemplate.curPrice));
        }

        // 组装 JSON body
        JsonObject json = new JsonObject();
        // Category 121 for daily-price platforms, 120 for original-price ones, 122 for the rest;
        // the daily check runs first, so a platform in both sets gets 121.
        int categoryId = PlatformConfig.dailyPricePlatforms.contains(this.platformId) ? 121:
                PlatformConfig.originalPricePlatforms.contains(this.platformId) ? 120: 122;
        json.addProperty("categoryId", categoryId);
        json.addProperty("scriptType", 2);
        json.add("productInfo", productInfo);
        json.addProperty("usedTemplateIds", usedTemplateIds);
        json.addProperty("count", toGenerate);

        String bodyStr = json.toString();
        Logger.debug("AiProductDescScriptsActivity", "批量生成参数: " + bodyStr);
        // The post is asynchronous; the response goes to CallbackDispatcher mode 8 with this
        // activity.
        HttpUtils.postJson("/api/script/expand",bodyStr,new CallbackDispatcher(8,this));
    }
}
