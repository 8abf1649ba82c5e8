/*
 * Shows AI-suggested promotion scripts for one plan and lets the user edit, select and adopt them
 * into that plan's script block of type 3, optionally with a tag. The plan is looked up through
 * PlanManager from the planId extra. Candidates live in three parallel lists (texts, selection
 * flags, sensitive words per row), which are shared with the KeywordAdapter that fills the
 * ListView. Batches of at most five are requested through HttpUtils.postJson with a
 * CallbackDispatcher. Adopting checks the selected rows for sensitive words and asks for
 * confirmation when any are found; addScripts then appends the rows, saves the plan and clears the
 * candidates. The activity is also the SearchHost for a SearchPanel, giving it the list, the
 * adapter and the texts, and replacing text in them.
 */
package com.garrato.af_pub.activity;

import app.ui.ActivityInsetsHandler;
import app.plan.PlanManager;

import androidx.core.view.ViewCompat;
import app.text.StringJoiner;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;

import app.playback.BaseActivity;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.PromotionCreditClickListener;
import app.ui.PromotionRefreshTask;
import app.ui.ButtonClickHandler;
import app.ui.ConfirmClickListener;
import app.ui.SpinnerItemSelectedListener;

import app.settings.ChangeListener;
import app.settings.KeywordAdapter;
import app.settings.SpinnerTextAdapter;

import app.platform.PlatformConfig;

import app.core3.AppUtils;
import app.core3.SearchHost;
import app.core3.SearchPanel;
import app.core3.TagItem;
import app.core3.TagManager;
import app.core3.HttpUtils;
import app.core3.Logger;

import app.core2.CallbackDispatcher;

public class AiPromotionScriptsActivity extends BaseActivity implements View.OnClickListener, ChangeListener, SearchHost {
    public static final int DEFAULT_INDEX;
    public KeywordAdapter adapter;
    public TextView countText;
    public SearchPanel panelController;
    public TextView generateButton;
    public ExecutorService executor;
    public TextView titleText;
    public TextView subtitleText;
    public TextView statusText;
    public TextView hintText;
    public EditText scriptInput;
    public PlanManager planManager;
    public PlanDetails planDetails;
    public RelativeLayout tagPanel;
    public EditText sceneInput;
    /**
     * Together with currentCount, decides how many scripts generateBatch still asks for.
     */
    public int targetCount;
    public int currentCount;
    public Spinner tagSpinner;
    public TagManager tagManager;
    public List<TagItem> tags;
    public TagItem selectedTag;
    public ListView listView;
    public String platformId;
    public EmptyView emptyView;
    public TextView adoptButton;
    public TextView hintLabel;
    public ImageView iconLeft;
    public ImageView iconRight;
    public ImageView iconExtra;
    public AlertDialog confirmDialog;
    public RelativeLayout bottomBar;
    public BasicScripts scripts;
    /**
     * Put into the request query as availableTemplateIds; it is empty unless set elsewhere.
     */
    public String templateIds = "";
    /**
     * Parallel lists indexed by row: selectedFlags.get(i) tells whether scriptTexts.get(i) is
     * selected, and sensitiveWords holds the words found in that row.
     */
    public final ArrayList<Boolean> selectedFlags = new ArrayList<>();
    public final ArrayList<String> scriptTexts = new ArrayList<>();
    public final ArrayList<String[]> sensitiveWords = new ArrayList<>();
    public final ArrayList pendingItems = new ArrayList<>();

    static {
        DEFAULT_INDEX = 0;
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_promotion_scripts);
        // Window insets for the root view are handled by ActivityInsetsHandler.
        View nanoTime = findViewById(R.id.main);
        ActivityInsetsHandler insetsListener = new ActivityInsetsHandler(26);
        ViewCompat.setOnApplyWindowInsetsListener(nanoTime, insetsListener);
        this.emptyView = (EmptyView) findViewById(R.id.empty_layout);
        this.generateButton = (TextView) findViewById(R.id.generate_btn);
        this.adoptButton = (TextView) findViewById(R.id.adopt_btn);
        this.countText = (TextView) findViewById(R.id.count_text);
        this.generateButton.setOnClickListener(this);
        this.adoptButton.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        this.scriptInput = findViewById(R.id.input_content);
        this.sceneInput = findViewById(R.id.scene_input);
        this.iconLeft = findViewById(R.id.pasteBtn);
        this.iconRight = findViewById(R.id.moreMenuIcon);
        this.titleText = findViewById(R.id.tv_script_title);
        this.subtitleText = findViewById(R.id.tv_title_script_id);
        this.bottomBar = findViewById(R.id.bottom_bar);
        this.statusText = (TextView) findViewById(R.id.btn_reset);
        this.hintText = (TextView) findViewById(R.id.btn_deduction);
        this.iconExtra = findViewById(R.id.search_icon);
        this.tagSpinner = (Spinner) findViewById(R.id.tag_spinner);
        this.tagPanel = (RelativeLayout) findViewById(R.id.tag_panel);
        Intent intent = getIntent();
        this.platformId = intent.getStringExtra("platformId");
        String stringExtra = intent.getStringExtra("planId");
        PlanManager s = PlanManager.getInstance(this);
        this.planManager = s;
        // A missing planId extra is passed to getPlan as is.
        this.planDetails = s.getPlan(stringExtra);
        // When the plan has no block of type 3, scripts stays null, the count shows 0, and
        // addScripts later refuses to add.
        this.scripts = this.planDetails.getScriptsInfo().getBlockByType(3);
        BasicScripts k = this.scripts;
        int scriptCount = (k != null ? k.getScriptCount() : 0);
        this.countText.setText("（已有" + scriptCount + "条）");
        // The adapter gets the same list objects, so edits and selections made in rows are seen
        // here without copying.
        this.adapter = new KeywordAdapter(this, this.scriptTexts, this.selectedFlags, this.sensitiveWords, this);
        ListView listView = findViewById(R.id.list_view);
        this.listView = listView;
        listView.setAdapter(this.adapter);
        this.listView.setEmptyView(this.emptyView);
        this.tagManager = TagManager.getInstance(this);
        this.tags = this.tagManager.getTagItems();
        // The first two spinner entries are fixed placeholders, so the tag at index n appears at
        // position n + 2; loadTags relies on this offset.
        ArrayList arrayList = new ArrayList();
        arrayList.add("请选择标签");
        arrayList.add("新建标签");
        for (TagItem tagItem : this.tags) {
            arrayList.add(tagItem.name);
        }
        SpinnerTextAdapter spinnerTextAdapter = new SpinnerTextAdapter(this, arrayList, 1);
        this.tagSpinner.setAdapter(spinnerTextAdapter);
        this.tagSpinner.setSelection(0);
        // A single-element array holds the flag, so this method and the listener refer to the same
        // mutable cell.
        final boolean[] zArr = new boolean[1];
        zArr[0] = true;
        this.tagSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, 2, zArr));
        this.panelController = new SearchPanel(this);
        this.panelController.bind(this.scriptInput, this.sceneInput, this.iconLeft, this.iconRight, this.titleText, this.subtitleText, this.statusText, this.hintText, this.bottomBar, this.iconExtra);
        // A single-thread executor is created here and shut down in onDestroy.
        this.executor = Executors.newSingleThreadExecutor();
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        super.onDestroy();
        // The null and isShutdown checks keep onDestroy from failing if the executor was never
        // created or was already stopped.
        if (this.executor != null && !this.executor.isShutdown()) {
            this.executor.shutdown();
        }
        runOnUiThread(new PromotionRefreshTask(this, 0));
    }

    /**
     * Returns the trimmed text as an int, or 0 when it is blank, not numeric or out of int range;
     * for example "  7 " gives 7 and "99999999999" gives 0.
     */
    public static int readInt(EditText editText) {
        try {
            return Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException unused) {
            return 0;
        }
    }

    public final void generateBatch() {
        // Caps each request at five, for example target 12 and current 10 asks for 2, and target
        // 20 and current 0 asks for 5.
        int min = Math.min(this.targetCount - this.currentCount, 5);
        // Once nothing remains to request, no request is sent and refresh tasks 0 and 2 are posted
        // to the UI thread instead.
        if (min <= 0) {
            runOnUiThread(new PromotionRefreshTask(this, 0));
            runOnUiThread(new PromotionRefreshTask(this, 2));
            return;
        }
        // The path id is 122 when platformId is in altPlatformIds, otherwise 121; the batch size
        // goes in as count.
        final String apiPath = String.format("/api/scheme/listRecommendScript/%d/3?availableTemplateIds=%s&count=%d", Integer.valueOf(PlatformConfig.altPlatformIds.contains(this.platformId) ? 122 : 121), this.templateIds, Integer.valueOf(min));
        Logger.debug("AiPromotionScriptsActivity", "批量生成API: " + apiPath);
        HttpUtils.postJson(apiPath, "", new CallbackDispatcher(9, this));
    }

    /**
     * Rebuilds the spinner after the tag list changes and selects the last tag, which is assumed
     * to be the newest.
     */
    public final void loadTags() {
        this.tags = this.tagManager.getTagItems();
        ArrayList arrayList = new ArrayList();
        arrayList.add("请选择标签");
        arrayList.add("新建标签");
        for (TagItem tagItem : this.tags) {
            arrayList.add(tagItem.name);
        }
        SpinnerTextAdapter spinnerTextAdapter = new SpinnerTextAdapter(this, arrayList, 1);
        this.tagSpinner.setAdapter(spinnerTextAdapter);
        // With three tags the list has five entries, so position 4 is selected and tag index 4 - 3
        // = 1 is set; the bounds check keeps get from throwing if the lists disagree.
        if (arrayList.size() > 2) {
            int size = arrayList.size();
            this.tagSpinner.setSelection(size - 1);
            int i = size - 3;
            if (i < this.tags.size()) {
                this.selectedTag = this.tags.get(i);
            }
        } else {
            // With no tags only the placeholders remain, so the selection resets and selectedTag
            // is cleared.
            this.tagSpinner.setSelection(0);
            this.selectedTag = null;
        }
    }

    /**
     * Appends the given texts as rows of {text, tag name}, using an empty tag name when none is
     * selected, then saves the plan and resets the candidate screen.
     */
    public final void addScripts(ArrayList<String> arrayList) {
        if (this.scripts != null) {
            String str = this.selectedTag != null ? this.selectedTag.name : "";
            // Creates an n×2 String array reflectively; column 0 holds the script and column 1 the
            // tag.
            String[][] strArr = (String[][]) Array.newInstance((Class<?>) String.class, arrayList.size(), 2);
            for (int i = 0; i < arrayList.size(); i++) {
                strArr[i][0] = arrayList.get(i);
                strArr[i][1] = str;
            }
            this.scripts.appendScripts(strArr);
            int scriptCount = this.scripts.getScriptCount();
            this.countText.setText("（已有" + scriptCount + "条）");
            // The plan is saved only after appendScripts, so the stored plan contains the new
            // rows.
            this.planManager.savePlan(this.planDetails);
            this.scriptTexts.clear();
            this.selectedFlags.clear();
            // Called after the flags are cleared, so it finds none set and shows the adopt button
            // as disabled.
            onChanged();
            this.generateButton.setText("生成");
            this.adapter.notifyDataSetChanged();
            this.panelController.setPanelVisible(false);
            // 8 is View.GONE, which hides the tag panel.
            this.tagPanel.setVisibility(8);
            this.sensitiveWords.clear();
            Toast.makeText(this, "添加成功", 0).show();
            return;
        }
        // Without a type-3 block nothing is added, and the candidate lists stay as they were.
        Toast.makeText(this, "话术块不存在", 0).show();
    }

    @Override
    public final ListView getListView() {
        return this.listView;
    }

    @Override
    public final void replaceItem(final int i, final String str) {
        // Throws IndexOutOfBoundsException when i is not an existing row.
        this.scriptTexts.set(i, str);
    }

    /**
     * Styles the adopt button as enabled if at least one selection flag is true, otherwise as
     * disabled; the loop scans every flag without stopping early.
     */
    @Override
    public final void onChanged() {
        boolean z = false;
        for (int i = 0; i < this.selectedFlags.size(); i++) {
            if (this.selectedFlags.get(i)) {
                z = true;
            }
        }
        if (z) {
            this.adoptButton.setTextColor(getResources().getColor(R.color.white));
            this.adoptButton.setBackgroundResource(R.drawable.btn_generate_normal_rounded);
        } else {
            this.adoptButton.setTextColor(getResources().getColor(R.color.text_color_secondary));
            this.adoptButton.setBackgroundResource(R.drawable.btn_adopt_disabled_rounded);
        }
    }

    @Override
    public final KeywordAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public final ArrayList getMatches() {
        return this.scriptTexts;
    }

    /**
     * Replaces every occurrence in every row, for example "ab ab" with "ab" to "x" becomes "x x";
     * the adapter is not notified here.
     */
    @Override
    public final void replaceAllText(String sensitiveWord, String newWord) {
        for (int i = 0; i < this.scriptTexts.size(); i++) {
            String str = this.scriptTexts.get(i);
            if (str.contains(sensitiveWord)) {
                this.scriptTexts.set(i, str.replace(sensitiveWord, newWord));
            }
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Ids other than the three handled buttons return without doing anything, and only
        // generate_btn reaches the dialog code at the end.
        final String numeric;
        int id = view.getId();
        if (id != R.id.generate_btn) {
            if (id == R.id.adopt_btn) {
                // arrayList collects the selected texts and arrayList2 their row indexes, in row
                // order.
                final ArrayList arrayList = new ArrayList();
                final ArrayList arrayList2 = new ArrayList();
                for (int i = 0; i < this.selectedFlags.size(); i++) {
                    if (this.selectedFlags.get(i)) {
                        arrayList.add(this.scriptTexts.get(i));
                        arrayList2.add(Integer.valueOf(i));
                    }
                }
                if (arrayList.isEmpty()) {
                    Toast.makeText(this, "请先选择要采纳的话术", 0).show();
                    return;
                }
                HashSet hashSet = new HashSet();
                // ListView only has child views for visible rows, so the visible range is needed
                // to map a row to its child.
                final int j = this.listView.getFirstVisiblePosition();
                final int k = this.listView.getLastVisiblePosition();
                // Keep one sensitive-word entry per script row
                while (this.sensitiveWords.size() < this.scriptTexts.size()) {
                    this.sensitiveWords.add(new String[0]);
                }
                while (this.sensitiveWords.size() > this.scriptTexts.size()) {
                    this.sensitiveWords.remove(this.sensitiveWords.size() - 1);
                }
                final Iterator<Integer> it = arrayList2.iterator();
                while (true) {
                    final boolean hasNext = it.hasNext();
                    if (hasNext) {
                        final int l = it.next();
                        final String content = this.scriptTexts.get(l);
                        // The result is stored even when it is empty, which clears stale words
                        // from a row that was edited.
                        final String[] searchSensitiveWords = AppUtils.findSensitiveWords(this, content);
                        this.sensitiveWords.set(l, searchSensitiveWords);
                        if (searchSensitiveWords.length > 0) {
                            // A HashSet keeps each word only once in the dialog, even if several
                            // rows contain it.
                            Collections.addAll(hashSet, searchSensitiveWords);
                            if (l >= j && l <= k) {
                                // The child index is relative to the first visible row, for
                                // example a first visible row of 3 and row 5 gives child 2.
                                final View childAt = this.listView.getChildAt(l - j);
                                AppUtils.highlightKeywords(this, (EditText) childAt.findViewById(R.id.content_edit_text), searchSensitiveWords);
                            }
                        }
                    } else {
                        if (!hashSet.isEmpty()) {
                            // The words are joined with "、"; the confirm listener gets the
                            // selected texts, and the other button passes null.
                            AppUtils.showConfirmDialog(this, "敏感词提示", StringJoiner.concat("「", TextUtils.join("、", hashSet), "」属于敏感词，是否继续添加"), "继续添加", "去修改", new ConfirmClickListener(this, 4, arrayList), null);
                            return;
                        }
                        // Without sensitive words the selection is added at once, with no dialog.
                        addScripts(arrayList);
                        return;
                    }
                }
            } else {
                if (id == R.id.back_btn) {
                    finish();
                    return;
                }
                return;
            }
        }
        final View inflate = getLayoutInflater().inflate(R.layout.dialog_generate_scripts, (ViewGroup) null);
        final EditText viewById = inflate.findViewById(R.id.count_input);
        final TextView viewById2 = inflate.findViewById(R.id.credit_text);
        final TextView viewById3 = inflate.findViewById(R.id.btn_cancel);
        final TextView viewById4 = inflate.findViewById(R.id.btn_confirm);
        final TextView viewById5 = inflate.findViewById(R.id.btn_clean_id);
        // The dialog starts with a count of 10 and a fixed credit text; the count field and credit
        // text are handed to the listeners of the cancel and confirm buttons.
        viewById.setText("10");
        numeric = "预计消耗文案点数：2";
        viewById2.setText(numeric);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(inflate);
        final AlertDialog create = builder.create();
        viewById3.setOnClickListener(new PromotionCreditClickListener(this, viewById, viewById2, 0));
        viewById4.setOnClickListener(new PromotionCreditClickListener(this, viewById, viewById2, 1));
        // The clean button's handler gets the dialog itself, along with the count field.
        viewById5.setOnClickListener(new ButtonClickHandler(this, viewById, create, 5));
        create.show();
    }
}
