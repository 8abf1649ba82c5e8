/*
 * Lets the user pick a saved piece of customize info and a tag, request AI-written scripts in
 * batches, tick the ones to keep, and append them to one named script block of a plan, which is
 * then saved. onCreate reads the plan id and block name from the Intent, builds both spinners, and
 * binds a KeywordAdapter to three parallel lists: scriptTexts, checkedFlags and expandedFlags.
 * SearchPanel reaches those same lists through the SearchHost methods. Adding a new info item goes
 * through saveCustomizeInfo, which then calls refreshReferenceSpinner. Adopting scripts first
 * checks them for sensitive words and then calls saveScripts.
 */
package com.garrato.af_pub.activity;

import app.ui.ActivityInsetsHandler;
import app.plan.PlanManager;

import app.shared.ScriptPolishCallback;

import androidx.core.view.ViewCompat;
import app.text.StringJoiner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;

import app.playback.BaseActivity;

import app.task.ActionRunnable;

import app.settings.ChangeListener;
import app.settings.KeywordAdapter;
import app.settings.SpinnerTextAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.ActionClickListener2;
import app.ui.ButtonClickHandler;
import app.ui.ConfirmClickListener;
import app.ui.CharCounterWatcher;
import app.ui.CustomizeUiTask;
import app.ui.DialogDismissListener;
import app.ui.MultiActionClickListener;
import app.ui.ScriptResponseHandler;
import app.ui.SpinnerSelectionListener2;
import app.ui.TermCountClickListener;

import app.click.ClickCallback;

import app.core3.AppUtils;
import app.core3.InfoItem;
import app.core3.HttpUtils;
import app.core3.Logger;
import app.core3.SearchHost;
import app.core3.SearchPanel;
import app.core3.StoreTemplateRepository;
import app.core3.TagItem;
import app.core3.TagManager;

/**
 * AI定制信息 - 话术构建界面
 * 支持添加定制信息、生成话术并采纳到话术块
 */
public class AiCustomizeScriptsActivity extends BaseActivity implements View.OnClickListener, ChangeListener, SearchHost {
    private static final String TAG = "AiProductDescScriptsActivity";


    // 常量
    private static final int MAX_BATCH_COUNT = 3;             // 最大批量生成数量
    /**
     * batchGenerate posts to API_WRITE, and polishScripts posts to API_POLISH.
     */
    private static final String API_WRITE = "/api/script/write";       // 生成描述话术API
    private static final String API_POLISH = "/api/script/polish";     // 整理话术API
    
    // 请求参数常量
    private static final String PARAM_DESCRIPTION = "description";     // 业务描述
    private static final String PARAM_USER_SCRIPT = "userScript";      // 用户话术要求
    private static final String PARAM_COUNT = "count";                 // 生成数量


    // 数据相关
    public final ArrayList<String> scriptTexts = new ArrayList<>();  // 话术文本列表
    /**
     * Raw list of InfoItem. Spinner position p shows item p-1, because the placeholder takes
     * position 0.
     */
    public List infoList;            // 定制信息列表
    /**
     * Read by hasChecked and by the finish_button branch to decide which scriptTexts entries are
     * adopted.
     */
    public final ArrayList<Boolean> checkedFlags = new ArrayList<>();// 复选框选中状态
    public final ArrayList<Boolean> expandedFlags = new ArrayList<>(); // 展开按钮显示状态

    public static final int defaultIndex = 0;

    public final ArrayList placeholderList = new ArrayList<>();

    // AI搜索控件引用
    public EditText titleEdit;       // 搜索标题输入框
    public EditText contentEdit;     // 搜索内容输入框
    public ImageView iconView1;      // 图标1
    public ImageView iconView2;      // 图标2
    public TextView labelTop;        // 浮层顶部标签
    public TextView labelBottom;     // 浮层底部标签
    public TextView labelLeft;      // 浮层左侧标签
    public TextView labelRight;     // 浮层右侧标签
    public RelativeLayout sidePanel;     // 浮层导航栏容器
    public ImageView iconView3;      // 图标3
    /**
     * Built with this activity as its SearchHost, so its edits land in scriptTexts; saveScripts
     * hides its panel.
     */
    public SearchPanel viewBinder; // 搜索功能管理器

    /**
     * Single-thread executor created in onCreate and shut down in onDestroy.
     */
    public ExecutorService executor;             // 线程池

    // PlanManager 和 Plan 引用
    public PlanManager planManager;        // 计划管理器
    public PlanDetails planDetails;         // 计划对象

    // UI控件引用
    public AlertDialog alertDialog;
    public TextView titleText;
    public TextView contentText;                       // 顶部结构说明标题
    public TextView descriptionText;                   // 顶部结构说明内容
    public TextView secondaryText;
    public TextView emptyHint;                         // 空提示
    /**
     * Position 0 is the "请选择参考信息" placeholder; position k shows infoList item k-1.
     */
    public Spinner referenceSpinner;   // 参考信息选择下拉框
    /**
     * Supplies the description and userScript fields to batchGenerate, so it must be set before
     * that runs.
     */
    public InfoItem selectedInfo; // 当前选中的参考信息
    /**
     * Shared singleton. saveCustomizeInfo uses its prefs and gson fields directly.
     */
    public StoreTemplateRepository customizeInfoStore; // 定制信息存储仓库
    public RelativeLayout panelLayout;               // 添加面板容器
    /**
     * Bound to finish_button. updateAddButton changes only its colours, so it stays clickable and
     * onClick itself rejects an empty selection.
     */
    public TextView addButton;                         // 添加按钮
    public ListView scriptListView; // 话术列表
    public EmptyView emptyView;                    // 空白提示
    
    // 标签相关控件
    public Spinner tagSpinner;                         // 标签选择下拉框
    public TagManager tagManager;          // 标签管理器
    /**
     * Its name is attached to every script that saveScripts stores; when it is null, an empty
     * string is used.
     */
    public TagItem selectedTag;              // 当前选中的标签
    public List tagList;            // 标签列表
    
    /**
     * Block named by the scriptsTypeName extra. It may be null, in which case the count shows 0
     * and saveScripts refuses to save.
     */
    public BasicScripts scripts;
    public KeywordAdapter scriptAdapter;

    // 积分相关
    public int usedQuota;

    public int totalQuota;

    /**
     * Finds the views, wires the list adapter and the click handlers, loads the plan and its block
     * from the Intent extras, and fills both spinners. The view fields must be assigned before the
     * adapters and listeners below use them.
     */
    @Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.script_details_layout_4);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_root), new ActivityInsetsHandler(24));

        Log.d(TAG, "initViews: 开始初始化");
        
        // 初始化控件
        referenceSpinner = findViewById(2131231013);
        contentText = findViewById(2131231482);
        emptyHint = findViewById(2131231527);
        descriptionText = findViewById(2131231481);
        tagSpinner = findViewById(2131231018);
        panelLayout = findViewById(2131231308);
        // The back button has its own ClickCallback; the other three buttons all go to onClick,
        // which tells them apart by view id.
        findViewById(R.id.back_button).setOnClickListener(new ClickCallback(5, this));
        findViewById(R.id.retry_button).setOnClickListener(this);
        scriptListView = findViewById(2131231138);
        emptyView = findViewById(2131231005);
        addButton = findViewById(R.id.finish_button);
        addButton.setOnClickListener(this);
        findViewById(R.id.loading_status_text).setOnClickListener(this);
        // ScriptResponseHandler wraps this activity and is given to the adapter together with the
        // three shared lists.
        scriptAdapter = new KeywordAdapter(this, scriptTexts, checkedFlags, expandedFlags, new ScriptResponseHandler(this));
        scriptListView.setAdapter(scriptAdapter);
        // The ListView shows emptyView whenever the adapter has no rows, for example after
        // saveScripts clears scriptTexts.
        scriptListView.setEmptyView(emptyView);
        titleEdit = findViewById(R.id.title_edit);
        contentEdit = findViewById(R.id.content_edit);
        iconView1 = findViewById(R.id.primary_indicator);
        iconView2 = findViewById(R.id.search_action_icon);
        labelTop = findViewById(R.id.best_sellers_response_content_title_content);
        labelBottom = findViewById(R.id.best_sellers_response_content_title);
        sidePanel = findViewById(R.id.tools_navigation_bar_content);
        labelLeft=findViewById(R.id.keyword_tab_tools_content);
        labelRight=findViewById(R.id.listing_images_content);
        iconView3 = findViewById(R.id.toolbar_container);

        // 1. 获取传递过来的参数
        Intent intent = getIntent();
        // platformId is only logged here; planId selects the plan, and scriptsTypeName selects the
        // block and builds the header title.
        String platformId = intent.getStringExtra("platformId");
        String planId = intent.getStringExtra("planId");
        String scriptsTypeName = intent.getStringExtra("scriptsTypeName");
        
        // 打印参数值
        Log.d(TAG, "initArguments: platformId ： " + platformId);
        Log.d(TAG, "initArguments: planId ： " + planId);
        Log.d(TAG, "initArguments: scriptsTypeName ： " + scriptsTypeName);
        
        // 2. 通过计划ID查找到计划信息和话术信息
        planManager = PlanManager.getInstance(this);

        planDetails = planManager.getPlan(planId);

        PlanScriptsInfo scriptsInfo = planDetails.getScriptsInfo();
        
        // 3. 设置标题为"AI" + 话术块名 + "话术"
        TextView titleText = findViewById(R.id.header_title);
        titleText.setText("AI" + scriptsTypeName + "话术");
        
        // 4. 根据话术块名找到自己的数据
        scripts = scriptsInfo.getBlockByName(scriptsTypeName);
        
        // 5. 将数据量显示在"已有"文本框后面
        int scriptCount = (scripts != null) ? scripts.getScriptCount() : 0;
        TextView existingScriptsCount = findViewById(R.id.existing_scripts_count);
        existingScriptsCount.setText("（已有" + scriptCount + "条）");
        
        // 获取定制信息存储仓库（单例，首次使用时创建）
        StoreTemplateRepository store;
        // Locking on the class stops two callers from each creating a repository; the first caller
        // opens the private preferences file "CustomizeInfoItems" and a Gson instance.
        synchronized (StoreTemplateRepository.class) {
            if (StoreTemplateRepository.instance == null) {
                StoreTemplateRepository created = new StoreTemplateRepository();
                created.prefs = getApplicationContext().getSharedPreferences("CustomizeInfoItems", MODE_PRIVATE);
                created.gson = new Gson();
                StoreTemplateRepository.instance = created;
            }
            store = StoreTemplateRepository.instance;
        }
        customizeInfoStore = store;
        infoList = store.getCustomizeInfoItems();
        
        // 设置信息选择下拉框
        ArrayList<String> infoTitles = new ArrayList<>();
        // Each option shows item.content, and showSelectedInfo later looks items up by that same
        // content string.
        infoTitles.add("请选择参考信息"); // 添加默认选项
        for (InfoItem info : (List<InfoItem>) infoList) {
            infoTitles.add(info.content);
        }
        SpinnerTextAdapter referenceAdapter = new SpinnerTextAdapter(this, infoTitles, 0);
        referenceSpinner.setAdapter(referenceAdapter);
        referenceSpinner.setSelection(0);
        
        // Starts with only the empty hint visible until an info item is chosen.
        hideDescription();
        
        // 设置信息选择监听器（跳过第一次初始化）
        final boolean[] isFirstInfo = {true};
        // The one-element array lets the listener change the flag it shares with this method. The
        // last argument is 0 here and 1 for tagSpinner, so one listener class serves both
        // spinners.
        referenceSpinner.setOnItemSelectedListener(new SpinnerSelectionListener2(this,isFirstInfo,0));
        
        // 初始化标签相关
        tagManager = TagManager.getInstance(this);
        tagList = tagManager.getTagItems();
        ArrayList<String> tagNames = new ArrayList<>();
        // The two fixed entries shift every tag down by two positions, which refreshTagSpinner
        // relies on.
        tagNames.add("请选择标签"); // 添加默认选项
        tagNames.add("新建标签"); // 添加新建选项
        for (TagItem tag : (List<TagItem>) tagList) {
            tagNames.add(tag.name);
        }
        SpinnerTextAdapter tagAdapter = new SpinnerTextAdapter(this, tagNames, 1);
        tagSpinner.setAdapter(tagAdapter);
        tagSpinner.setSelection(0);

        // 设置标签选择监听器（跳过第一次初始化）
        final boolean[] isFirstTag = {true};
        tagSpinner.setOnItemSelectedListener(new SpinnerSelectionListener2(this,isFirstTag,1));
        
        // 初始化线程池
        executor = Executors.newSingleThreadExecutor();

        // 初始化AI搜索功能管理器
        viewBinder = new SearchPanel(this);
        // The bind order matches the fields assigned in the lookup block above.
        viewBinder.bind(titleEdit, contentEdit, iconView1, iconView2, labelTop, labelBottom, labelLeft,labelRight,sidePanel,iconView3);
    }
    
    
    /**
     * 隐藏描述信息
     */
    public final void hideDescription() {
        // Text is cleared as well as hidden, so no stale description appears when the views are
        // shown again.
        contentText.setText("");
        descriptionText.setText("");
        contentText.setVisibility(View.GONE);
        descriptionText.setVisibility(View.GONE);
        emptyHint.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新标签Spinner，默认选中最新添加的标签
     */
    public final void refreshTagSpinner() {
        // 重新获取标签列表
        tagList = tagManager.getTagItems();
        
        // 创建标签显示列表
        ArrayList<String> tagNames = new ArrayList<>();
        tagNames.add("请选择标签"); // 添加默认选项
        tagNames.add("新建标签"); // 添加新建选项
        
        // 添加所有标签名称
        for (TagItem tag : (List<TagItem>) tagList) {
            tagNames.add(tag.name);
        }
        
        // 设置适配器
        SpinnerTextAdapter tagAdapter = new SpinnerTextAdapter(this, tagNames, 1);
        // A new adapter replaces the old one, because the option list is rebuilt from scratch.
        tagSpinner.setAdapter(tagAdapter);
        
        // 设置默认选择项
        if (tagNames.size() > 2) {
            // 默认选中最后一项（最新添加的标签）
            tagSpinner.setSelection(tagNames.size() - 1);
            // Selection size-1 is the last tag, found at tagList index size-3. For example, with 2
            // tags the list has 4 entries, so selection is 3 and tagList.get(1) is used; the guard
            // keeps the index inside tagList.
            if (tagNames.size() - 3 < tagList.size()) {
                selectedTag = (TagItem) tagList.get(tagNames.size() - 3);
            }
        } else {
            // 如果没有标签，选中默认选项
            tagSpinner.setSelection(0);
            // With no tags, only the two fixed entries exist, so nothing real is selected.
            selectedTag = null;
        }
    }

    /**
     * 显示选中的定制信息，找不到时隐藏描述
     */
    public final void showSelectedInfo(StoreTemplateRepository storeTemplateRepository, String selectedTitle) {
        // Reads the list fresh from the store rather than using infoList, then does a linear
        // search; with duplicate content, the first match wins.
        List infoItems = storeTemplateRepository.getCustomizeInfoItems();
        
        for (int i = 0; i < infoItems.size(); i++) {
            InfoItem item = (InfoItem) infoItems.get(i);
            if (item.content.equals(selectedTitle)) {
                // 显示内容和描述
                contentText.setVisibility(View.VISIBLE);
                descriptionText.setVisibility(View.VISIBLE);
                // The title line shows item.title, and the description line shows item.content
                // after a "描述：" prefix.
                contentText.setText(item.title);
                descriptionText.setText("描述：" + item.content);

                emptyHint.setVisibility(View.GONE);
                return;
            }
        }
        // Reached only when no item's content equals selectedTitle.
        hideDescription();
    }

    /**
     * 数据变化回调 - 由KeywordAdapter调用
     */
    @Override
	public void onChanged() {
        // Recomputed on every change, so the button always reflects the current checkedFlags.
        boolean hasChecked = hasChecked();
        updateAddButton(hasChecked);
    }
    
    /**
     * 检查是否有选中的话术
     */
    public final boolean hasChecked() {
        // Returns on the first ticked entry; an empty list yields false.
        for (int i = 0; i < checkedFlags.size(); i++) {
            if ((Boolean) checkedFlags.get(i)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 更新添加按钮状态
     */
    public final void updateAddButton(boolean enabled) {
        // Only colour and background change here; clickability is never touched.
        if (enabled) {
            // 启用状态
            addButton.setTextColor(getResources().getColor(R.color.white));
            addButton.setBackgroundResource(R.drawable.report_total_selected_bg);
        } else {
            // 禁用状态
            addButton.setTextColor(getResources().getColor(R.color.font_color_828a99));
            addButton.setBackgroundResource(R.drawable.report_text_bg);
        }
    }

    /**
    * AI搜索功能接口方法：获取ListView控件
    */
    @Override
    public final ListView getListView() {
        // These SearchHost methods hand out the very lists and adapter this activity owns, so
        // search edits change scriptTexts in place.
        return scriptListView;
    }

    /**
     * AI搜索功能接口方法：替换数据
     */
    @Override
    public final void replaceItem(int i, String newText) {
        // i must be a valid index of scriptTexts. checkedFlags is left as is, so a row keeps its
        // tick after its text is replaced.
        scriptTexts.set(i, newText);
        scriptAdapter.notifyDataSetChanged();
    }

    /**
     * AI搜索功能接口方法：获取数据列表
     */
    @Override
	public final ArrayList getMatches() {
        return scriptTexts;
    }

    /**
     * AI搜索功能接口方法：获取关联的 KeywordAdapter
     */
    @Override
    public final KeywordAdapter getAdapter() {
        return scriptAdapter;
    }

    /**
     * AI搜索功能接口方法：全局替换文本
     * @param oldText 原有文本
     * @param newText 替换后的文本
     */
    @Override
    public final void replaceAllText(String oldText,String newText) {
        // String.replace swaps every literal occurrence, not a regex match; for example, "AB AB"
        // with A→C becomes "CB CB". Entries without oldText are left unchanged, and the adapter is
        // notified once at the end.
        for (int i = 0; i < scriptTexts.size(); i++) {
            String script = (String) scriptTexts.get(i);
            // 检查是否包含原有文本
            if (script.contains(oldText)) {
                // 替换文本
                String updatedScript = script.replace(oldText, newText);
                scriptTexts.set(i, updatedScript);
            }
        }
        
        // 通知适配器数据已更新
        scriptAdapter.notifyDataSetChanged();
    }

    /**
     * shutdown lets any queued task finish but rejects new ones. The CustomizeUiTask posted
     * afterwards uses code 2, the same code batchGenerate posts when nothing is left to generate.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        
        // 关闭线程池
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        
        // 清理资源
        runOnUiThread(new CustomizeUiTask(this, 2));
    }

    /**
     * 按钮点击处理：生成数量、采纳话术、添加定制信息
     */
    @Override
	public void onClick(View v) {
        // The retry_button branch opens the generation-count dialog, with the count starting at 6.
        if (v.getId() == R.id.retry_button) {
            // 显示生成数量输入对话框
            View view = getLayoutInflater().inflate(R.layout.script_details_layout_3,null);
            EditText numberEdit = view.findViewById(R.id.generation_count_input);
            TextView pointsText = view.findViewById(R.id.transaction_stats_percent_4);
            TextView minusButton = view.findViewById(R.id.find_reviews_2);
            TextView plusButton = view.findViewById(R.id.granularity_summary_2);
            TextView confirmButton = view.findViewById(R.id.refresh_product_dashboard_button_2);

            // 创建对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            
            // 设置默认值为6
            numberEdit.setText(String.valueOf(6));
            // 初始显示预计消耗点数
            pointsText.setText("预计消耗文案点数：2");

            builder.setView(view);
            // The dialog is created before the listeners so that it can be passed to
            // ButtonClickHandler together with numberEdit.
            AlertDialog alertDialog = builder.create();

            // The minus and plus buttons share TermCountClickListener and are told apart by 0 and
            // 1; both get numberEdit and pointsText so they can change the count and the cost
            // text.
            minusButton.setOnClickListener(new TermCountClickListener(this, numberEdit, pointsText, 0));
            plusButton.setOnClickListener(new TermCountClickListener(this,numberEdit,pointsText,1));
            
            // 设置确定按钮
            confirmButton.setOnClickListener(new ButtonClickHandler(this, numberEdit, alertDialog,3));
            
            // 显示对话框
            alertDialog.show();
        } else if (v.getId() == R.id.finish_button) {
            // 获取选中的话术
            ArrayList<String> selectedList = new ArrayList<>();
            // Collects the texts of the ticked rows in list order.
            for (int i = 0; i < checkedFlags.size(); i++) {
                if ((Boolean) checkedFlags.get(i)) {
                    selectedList.add((String) scriptTexts.get(i));
                }
            }
            
            // 验证选择是否有效
            if (selectedList.isEmpty()) {
                Toast.makeText(this, "请先选择要采纳的话术", Toast.LENGTH_SHORT).show();
                return;
            }

            // 检查敏感词
            HashSet<String> allSensitiveWords = new HashSet<>();
            for (int i = 0; i < selectedList.size(); i++) {
                String script = (String) selectedList.get(i);
                String[] sensitiveWords = AppUtils.findSensitiveWords(this, script);
                if (sensitiveWords.length > 0) {
                    Collections.addAll(allSensitiveWords, sensitiveWords);
                }
            }
            
            if (!allSensitiveWords.isEmpty()) {
                // 显示敏感词提示对话框
                String sensitiveWordsMessage = StringJoiner.concat("\u201c", TextUtils.join("\u3001", allSensitiveWords), "\u201d\u5c5e\u4e8e\u654f\u611f\u8bcd\uff0c\u662f\u5426\u7ee7\u7eed\u4fdd\u5b58");
                // The selection is passed to ConfirmClickListener, so the save can still happen
                // after the user confirms.
                AppUtils.showConfirmDialog(this, "敏感词提示", sensitiveWordsMessage, "继续添加", "去修改", new ConfirmClickListener(this, 2, selectedList), null);
            } else {
                // 没有敏感词，直接保存
                saveScripts(selectedList);
            }
            
        } else if (v.getId() == R.id.loading_status_text) {
            // 显示信息对话框
            Dialog infoDialog = new Dialog(this);
            // The loading_status_text branch opens a dialog for entering a new customize info
            // item.
            View view = LayoutInflater.from(this).inflate(R.layout.setting_layout_7, null);
            infoDialog.setContentView(view);
            
            // 设置对话框窗口大小
            if (infoDialog.getWindow() != null) {
                // getWindow can return null, so the width and height are only applied when a
                // window exists.
                WindowManager.LayoutParams lp = infoDialog.getWindow().getAttributes();
                lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
                infoDialog.getWindow().setAttributes(lp);
            }

            // These local variables hide the search fields of the same names, so inside this
            // branch titleEdit and contentEdit mean the dialog inputs.
            EditText titleEdit = view.findViewById(R.id.add_dialog_title);
            EditText contentEdit = view.findViewById(R.id.add_dialog_content_edit);
            TextView charCounter = view.findViewById(R.id.character_count_text);
            TextView clearButton = view.findViewById(R.id.reset_btn);
            TextView saveButton = view.findViewById(R.id.next_step_button);
            TextView cancelButton = view.findViewById(R.id.cancel_button_text);
            
            // 初始化字符统计
            charCounter.setText("0字");
            
            // 延迟处理标题输入框
            android.os.Handler focusHandler = new android.os.Handler();
            // The Handler is tied to the main looper, so ActionRunnable runs about 100 ms later,
            // after show() below has run.
            focusHandler.postDelayed(new ActionRunnable(this, 10, titleEdit), 100);
            
            clearButton.setOnClickListener(new MultiActionClickListener(this, 1, titleEdit));
            
            // 文本变化监听器
            titleEdit.addTextChangedListener(new CharCounterWatcher(charCounter, 0));
            
            // 取消按钮点击事件
            cancelButton.setOnClickListener(new DialogDismissListener(infoDialog, 5));
            
            // 保存按钮点击事件
            saveButton.setOnClickListener(new ActionClickListener2( this, titleEdit, contentEdit, infoDialog,1));
            
            // 设置点击外部不关闭对话框
            infoDialog.setCanceledOnTouchOutside(false);
            // With both flags off, only the cancel and save buttons can close the dialog.
            infoDialog.setCancelable(false);
            
            // 显示对话框
            infoDialog.show();
        }
    }

    /**
     * 保存话术到计划话术块
     * @param scripts 选中的话术列表
     */
    public final void saveScripts(ArrayList<String> scripts) {
        // 话术块不存在时提示
        if (this.scripts == null) {
            // Stops before building anything when the Intent named a block the plan does not have.
            Toast.makeText(this, "话术块不存在", Toast.LENGTH_SHORT).show();
            return;
        }

        // 构建二维数组：每行第一列是话术，第二列是标签名称
        String tagName = (selectedTag != null) ? selectedTag.name : "";
        // Each row holds a script and the shared tag name; for example, two scripts with tag "X"
        // give [[s1,X],[s2,X]], and with no tag the second column is "".
        String[][] scriptsWithTag = new String[scripts.size()][2];
        for (int i = 0; i < scripts.size(); i++) {
            scriptsWithTag[i][0] = scripts.get(i);
            scriptsWithTag[i][1] = tagName;
        }

        // 打印二维数组的内容
        Log.d(TAG, "保存话术数组: " + Arrays.deepToString(scriptsWithTag));
        Log.d(TAG, "使用的标签: " + tagName);

        // 追加到话术块
        this.scripts.appendScripts(scriptsWithTag);

        // 更新"已有"文本框显示
        int scriptCount = this.scripts.getScriptCount();
        // The count is read again after the append, so the label shows the new total.
        TextView existingScriptsCount = findViewById(R.id.existing_scripts_count);
        existingScriptsCount.setText("（已有" + scriptCount + "条）");

        // 保存到计划对象
        planManager.savePlan(planDetails);

        // 清空话术和选中状态
        scriptTexts.clear();
        // Clearing both lists and then calling onChanged returns the add button to its disabled
        // look.
        checkedFlags.clear();
        onChanged();

        // 刷新适配器
        scriptAdapter.notifyDataSetChanged();

        // 隐藏搜索面板
        if (viewBinder != null) {
            // Passes Boolean.FALSE explicitly to hide the search panel.
            viewBinder.setPanelVisible(Boolean.FALSE);
        }

        // 隐藏添加区域面板
        panelLayout.setVisibility(View.GONE);

        // Shown after the plan has been saved and the list cleared.
        Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * 解析EditText中的整数值
     * @param editText 输入框
     * @return 整数值，解析失败返回0
     */   
    public static int parseIntValue(EditText editText) {
        // Only NumberFormatException is caught. Surrounding spaces are trimmed, so " 5 " gives 5,
        // while "", "abc" and values past the int range such as "99999999999" all give 0.
        try {
            String text = editText.getText().toString().trim();
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 批量生成话术，每次最多生成3条；没有剩余数量时结束生成。
     */
    public final void batchGenerate() {
        // 确定生成数量，最多3条
        int remaining = totalQuota - usedQuota;
        // Takes the smaller of what is left and MAX_BATCH_COUNT. For example, total 8 and used 3
        // leave 5, so 3 are requested; used 7 leaves 1, which is sent as is.
        int generateCount = remaining > MAX_BATCH_COUNT ? MAX_BATCH_COUNT : remaining;
        // When nothing is left, or usedQuota exceeds totalQuota, two UI tasks are posted, codes 2
        // then 1, and they run in that order.
        if (generateCount<=0){
            runOnUiThread(new CustomizeUiTask(this,2));
            runOnUiThread(new CustomizeUiTask(this,1));
            return;
        }
        // 直接构建JSON字符串，不使用Map
        JsonObject b = new JsonObject();
        // selectedInfo must not be null here. Its content is sent as the description and its title
        // as the user script.
        b.addProperty(PARAM_DESCRIPTION, selectedInfo.content); // 业务描述
        b.addProperty(PARAM_USER_SCRIPT, selectedInfo.title);     // 用户话术要求
        b.addProperty(PARAM_COUNT, generateCount);                        // 生成数量

        String json = b.toString();
        Logger.debug(TAG, "批量生成参数: " + json);
        
        // 发送POST请求
        HttpUtils.postJson(API_WRITE, json, new ScriptResponseHandler(this));
    }


    /**
     * 保存定制信息到本地
     */
    public final void saveCustomizeInfo(String title, String content) {
        // The new item carries only a title and content.
        InfoItem item =new InfoItem();
        item.title = title;
        item.content = content;

        int currentId;
        // 获取当前ID并自增
        synchronized(customizeInfoStore) {
            // Locking on the store makes the read, increment and write of the counter one step;
            // for example, a stored 4 becomes 5.
            int id = customizeInfoStore.prefs.getInt("current_info_id", 0);
            currentId = id + 1;
            customizeInfoStore.prefs.edit().putInt("current_info_id", currentId).apply();
        }
        
        // 获取现有的信息列表
        List existingItems = customizeInfoStore.getCustomizeInfoItems();
        // The whole list, with the new item appended at the end, is serialized again under
        // "customize_info_items"; apply() writes it asynchronously.
        existingItems.add(item);
        
        // 保存到SharedPreferences
        String itemsJson = customizeInfoStore.gson.toJson(existingItems);
        customizeInfoStore.prefs.edit().putString("customize_info_items", itemsJson).apply();
        
        // 打印保存结果
        Log.d(TAG, "保存成功，ID: " + currentId);
        Log.d(TAG, "信息内容: " + title);

        // 刷新标题Spinner
        refreshReferenceSpinner();
    }

    /**
     * 话术整理
     */
    public final void polishScripts(final String scriptsValue, final String title) {
        Log.d(TAG, "organizeScripts: 调用接口，整理话术" + scriptsValue);
        
        // 显示进度对话框
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setView(R.layout.loading_splash_screen)
            .setCancelable(false)
            .create();
        // The non-cancelable progress dialog is shown before the request and passed to
        // ScriptPolishCallback, since nothing in this method dismisses it.
        dialog.show();

        // 直接构建JSON
        JsonObject b = new JsonObject();
        // The polish request body carries only the original script text, under the key "content".
        b.addProperty("content", scriptsValue); // 原始话术内容

        String json = b.toString();
        Log.d(TAG, "整理参数: " + json);
        
        // 发送POST请求
        HttpUtils.postJson(API_POLISH, json, new ScriptPolishCallback(this, dialog, title, scriptsValue));
    }
    
    /**
     * 刷新定制信息下拉框
     */
    public final void refreshReferenceSpinner() {
        // 重新获取定制信息列表
        infoList = customizeInfoStore.getCustomizeInfoItems();
        
        // 创建标题显示列表
        ArrayList<String> infoTitles = new ArrayList<>();
        // The same layout as in onCreate: placeholder first, then each item's content.
        infoTitles.add("请选择参考信息"); // 添加默认选项
        
        // 添加所有定制信息的标题
        for (InfoItem info : (List<InfoItem>) infoList) {
            infoTitles.add(info.content);
        }
        
        // 重新设置适配器
        SpinnerTextAdapter referenceAdapter = new SpinnerTextAdapter(this, infoTitles, 0);
        referenceSpinner.setAdapter(referenceAdapter);
        
        // 设置默认选择项为最新添加的定制信息
        if (!infoList.isEmpty()) {
            // 设置选中最后一项
            int lastPosition = infoList.size();
            // Because of the placeholder, position size maps to the last item; for example, with 3
            // items the positions are 0..3, and selecting 3 shows infoList.get(2).
            referenceSpinner.setSelection(lastPosition);
            // 设置选中项
            selectedInfo = (InfoItem) infoList.get(infoList.size() - 1);
            // 显示选中信息
            showSelectedInfo(customizeInfoStore, selectedInfo.content);
        } else {
            // 如果没有定制信息，选中默认选项
            referenceSpinner.setSelection(0);
            // Leaving selectedInfo null means batchGenerate has no input until an item is chosen.
            selectedInfo = null;
            hideDescription();
        }
    }
}
