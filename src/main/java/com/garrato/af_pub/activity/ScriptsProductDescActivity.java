/*
 * Manages product description scripts. Each script is a String[] with its text at index 0 and its
 * product name at index 2. extraArgs holds the rows now shown, which may be filtered, and
 * allScripts holds the full stored list from basicScripts. Each edit changes basicScripts, saves
 * the plan through planRepository and rebuilds the arrays. Content and product filters build
 * subsets of allScripts. Edits made under a filter find the row's stored index by looking it up in
 * allScripts; arrays compare by identity, so this depends on the filtered rows being the same
 * objects. pageType "edit" or "create" decides which layout shows and what preview does.
 */
package com.garrato.af_pub.activity;

import com.garrato.af_pub.R;

import app.listener.ClickListener;

import app.sheet.DeferredAction;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;

import java.util.ArrayList;

import app.ui.BaseAudioScriptsActivity;

import app.settings.ScriptLineAdapter;

import app.core3.AppUtils;
import app.core3.TagDialogs;
import app.core3.Logger;

/**
 * 商品讲解话术界面
 */

public class ScriptsProductDescActivity extends BaseAudioScriptsActivity {
    /**
     * Used as index 0, where the script text is stored.
     */
    public static final int DEFAULT_VALUE = 0;
    public RelativeLayout editLayout;
    public LinearLayout createLayout;
    public RelativeLayout searchResultLayout;
    public TextView searchResultText;
    public String searchTag = "";
    public String searchContent = "";
    public boolean isTagSearch = false;
    public boolean isContentSearch = false;
    public ScriptLineAdapter adapter;
    public BasicScripts basicScripts;
    /**
     * Filtered lists hold these same row objects, which is what lets the indexOf lookups find a
     * shown row's stored index.
     */
    public String[][] allScripts; // 保存所有剧本数据

    @Override
    public final void onScriptSelected(int position) {
        if (basicScripts != null) {
            // Under a filter, position is the row's place in the shown list; its stored place is found from the row.
            if (isTagSearch || isContentSearch) {
                // For example, if a filter shows the rows stored at 1 and 4, position 1 becomes 4.
                position = java.util.Arrays.asList(allScripts).indexOf(((String[][]) extraArgs)[position]);
            }
            basicScripts.removeScriptAt(position);
            // After the removal extraArgs holds the full list; refreshAfterResult below puts any
            // active filter back.
            extraArgs = basicScripts.getScriptsArray();
            planRepository.savePlan(planDetails);
            adapter.items = (String[][]) extraArgs;
            adapter.notifyDataSetChanged();
            refreshAfterResult();
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_product_desc_scripts;
    }

    @Override
    public final String getScriptText(int index) {
        // The index is into the shown list, so under a filter it refers to the filtered row.
        return ((String[][]) extraArgs)[index][DEFAULT_VALUE];
    }

    @Override
    public final String getProductName(int index) {
        return ((String[][]) extraArgs)[index][2];
    }

    @Override
    public final void initAdapter() {
        basicScripts = scriptsInfo.getBlockByType(scriptsType);
        // If the plan has no block of this type, both arrays become empty, so the adapter and
        // filters always get non-null data.
        if (basicScripts != null) {
            extraArgs = basicScripts.getScriptsArray();
            allScripts = (String[][]) extraArgs; // 保存原始数据
        } else {
            extraArgs = new String[0][];
            allScripts = (String[][]) extraArgs;
        }
        adapter = new ScriptLineAdapter(this, (String[][]) extraArgs, 1);
        scriptList.setEmptyView(findViewById(R.id.empty_view));
        scriptList.setAdapter(adapter);
        this.itemAdapter = adapter;
    }

    @Override
    public final void initData() {
        // Any other page type shows neither layout.
        if ("edit".equals(pageType)) {
            editLayout.setVisibility(View.VISIBLE);
            // 编辑页不需要预览按钮
            previewButton.setVisibility(View.GONE);
        } else if ("create".equals(pageType)) {
            createLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onAddClick() {
        Intent intent = new Intent(this, AiProductDescScriptsActivity.class);
        intent.putExtra("platformId", planName);
        intent.putExtra("planId", planId);
        // Request code 1; it goes to the base class when the result returns.
        startActivityForResult(intent, 1);
    }

    @Override
    public final void refreshAfterResult() {
        // The arrays are read again from basicScripts. The tag filter is checked before the
        // content filter, and with no active non-empty search the full list is shown.
        if (basicScripts != null) {
            extraArgs = basicScripts.getScriptsArray();
            allScripts = (String[][]) extraArgs; // 更新原始数据
            
            // 如果当前处于搜索状态，需要对新数据应用搜索
            if (isTagSearch && !searchTag.isEmpty()) {
                filterByProduct(searchTag);
            } else if (isContentSearch && !searchContent.isEmpty()) {
                filterByContent(searchContent);
            } else {
                adapter.items = (String[][]) extraArgs;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onConfirmClick() {
        Intent intent = new Intent(this, AddScriptActivity.class);
        intent.putExtra("type", scriptsType);
        intent.putExtra("planId", planId);
        intent.putExtra("platformId", planName);
        startActivityForResult(intent, 0);
    }

    @Override
    public final void onPreviewClick() {
        if ("edit".equals(pageType)) {
            finish();
        } else if ("create".equals(pageType)) {
            // A missing block counts as ERROR, so in create mode it always asks for confirmation
            // before moving on.
            PlanScriptsInfo.ScriptsStatus status = basicScripts != null ?
                    basicScripts.getStatus() : PlanScriptsInfo.ScriptsStatus.ERROR;
            if (status != PlanScriptsInfo.ScriptsStatus.OK) {
                AppUtils.showConfirmDialog(this, "话术数量不足",
                        "您当前添加的话术数量较少，确定下一步吗？", "确定", "取消",
                        new ClickListener(17, this), null);
            } else {
                navigateToPromotion();
            }
        }
    }

    @Override
    public final void updateScript(String caption, String replacement) {
        // An empty or missing list returns early, and nothing is saved.
        if (basicScripts == null || extraArgs == null || ((String[][]) extraArgs).length == 0) {
            Logger.error("BaseAudioScriptsActivity", "replaceAllScripts: 数据异常");
            return;
        }

        String[][] currentScripts = (String[][]) extraArgs;
        String[][] newScripts = new String[currentScripts.length][]; // 构建新的剧本数组
        boolean hasReplacement = false; // 标记是否发生了替换

        for (int i = 0; i < currentScripts.length; i++) {
            String[] script = currentScripts[i];

            // 确保至少有一个元素用于文本
            String originalText = script.length > DEFAULT_VALUE ? script[DEFAULT_VALUE] : "";

            // 在文本中查找并替换指定的子字符串
            String newText = originalText.replace(caption, replacement);
            String[] newScript = new String[script.length];
            newScript[0] = newText;

            // 复制剩余元素
            newScript[1] = script[1];
            newScript[2] = script[2];
            newScript[3] = script[3];

            newScripts[i] = newScript;

            // 检查是否发生了替换
            if (!originalText.equals(newText)) {
                hasReplacement = true;
            }
        }

        // 如果没有发生替换，直接返回
        if (!hasReplacement) {
            Logger.debug("BaseAudioScriptsActivity", "replaceAllScripts: 无匹配文本，无需替换");
            return;
        }

        // Under a filter only the shown scripts change, each in its stored place.
        if (isTagSearch || isContentSearch) {
            for (int i = 0; i < newScripts.length; i++) {
                int stored = java.util.Arrays.asList(allScripts).indexOf(currentScripts[i]);
                basicScripts.insertScript(stored, newScripts[i]);
                basicScripts.removeScriptAt(stored + 1);
            }
            planRepository.savePlan(planDetails);
            return;
        }
        // 更新 basicScripts，但保留原始列表顺序
        basicScripts.removeLeadingScripts(newScripts.length);
        basicScripts.prependScripts(newScripts);
        extraArgs = basicScripts.getScriptsArray();
        planRepository.savePlan(planDetails);
    }

    @Override
    public final void updateScriptText(int position, String content) {
        // position has to fall inside the shown list.
        if (basicScripts == null || extraArgs == null || ((String[][]) extraArgs).length <= position) {
            Logger.error("BaseAudioScriptsActivity", "replaceSingleScript: 数据异常");
            return;
        }

        String[][] currentScripts = (String[][]) extraArgs;
        String[] originalScript = currentScripts[position];
        String[] newScript = new String[originalScript.length];
        newScript[DEFAULT_VALUE] = content;

        // 复制剩余元素
        newScript[1] = originalScript[1];
        newScript[2] = originalScript[2];

        if (isTagSearch || isContentSearch) {
            position = java.util.Arrays.asList(allScripts).indexOf(originalScript);
        }
        // Removing and then inserting at the same index keeps the row's place in the stored order.
        basicScripts.removeScriptAt(position);
        basicScripts.insertScript(position, newScript);
        extraArgs = basicScripts.getScriptsArray();
        planRepository.savePlan(planDetails);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 reloads the list here; other codes are left to the base class.
        if (requestCode == 2) {
            refreshAfterResult();
        }
    }

    @Override
    public final void onSearchQueryChanged(String query) {
        searchResultLayout.setVisibility(View.VISIBLE);
        searchContent = query;
        isContentSearch = true;
        isTagSearch = false;
        // Starting a content search marks it as the active filter and shows the query in the
        // result banner.
        searchResultText.setText("搜索内容: ".concat(query));

        // 实现内容搜索过滤
        filterByContent(query);
    }

    public final void filterByContent(String query) {
        // 使用保存的原始数据进行过滤
        if (allScripts == null || allScripts.length == 0) {
            // With no scripts, the shown list is left as it is.
            return;
        }

        ArrayList<String[]> filteredList = new ArrayList<>();

        // 遍历原始数据进行过滤
        for (String[] scriptArray : allScripts) {
            // 安全检查，确保索引不会越界
            if (scriptArray.length > DEFAULT_VALUE) {
                String scriptText = scriptArray[DEFAULT_VALUE]; // 文本内容在第一个元素
                // 根据内容进行搜索
                if (scriptText != null && scriptText.contains(query)) {
                    filteredList.add(scriptArray);
                }
            }
        }

        // 更新适配器数据
        applyFilter(filteredList);
    }

    // 执行过滤操作
    public final void applyFilter(ArrayList<String[]> filteredList) {
        // 直接设置过滤后的数据
        extraArgs = filteredList.toArray(new String[filteredList.size()][0]);
        adapter.items = (String[][]) extraArgs;
        adapter.notifyDataSetChanged();

        if (filteredList.isEmpty()) {
            // 再次确保空视图显示
            scriptList.setEmptyView(findViewById(R.id.empty_view));
        }
    }

    @Override
    public final void applyTag(String tag, String productName) {
        searchResultLayout.setVisibility(View.VISIBLE);
        searchTag = tag;
        isTagSearch = true;
        // The banner shows tag, but the filter itself matches productName against each row's
        // element 2.
        searchResultText.setText("搜索商品: " + tag);

        // 实现标签搜索过滤
        filterByProduct(productName);
    }

    public final void filterByProduct(String tag) {
        if (allScripts == null || allScripts.length == 0) {
            return;
        }

        ArrayList<String[]> filteredList = new ArrayList<>();

        // 使用保存的原始数据进行过滤
        for (String[] scriptArray : allScripts) {
            // The match is a substring test on the product name stored at index 2.
            if (scriptArray.length > 1 && scriptArray[2] != null && scriptArray[2].contains(tag)) {
                filteredList.add(scriptArray);
            }
        }

        applyFilter(filteredList);
    }

    @Override
    public final void onItemEditClick(View v) {
        // Generation stops before the dialog opens. The view's tag is the row's index in the shown
        // list, and it is also passed to the DeferredAction.
        stopGeneration();
        int index = (int) v.getTag();
        String[] script = ((String[][]) extraArgs)[index];
        // 调用AI编辑对话框
        TagDialogs.showTagDialog(this, true, planDetails.getVoiceId(), script[0], script[2], "", pageType, planId, false, new DeferredAction(this, index, 5));
    }

    @Override
    public final void refreshAudioState() {
        // The highlighted row follows the static generatedIndex held by the base class.
        adapter.selectedPosition = BaseAudioScriptsActivity.generatedIndex;
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void bindViews() {
        // The base class binds its views first; the search delete button shares this activity's
        // click handler.
        super.bindViews();
        editLayout = findViewById(R.id.edit_layout);
        createLayout = findViewById(R.id.create_layout);
        searchResultLayout = findViewById(R.id.search_result_layout);
        searchResultText = findViewById(R.id.search_result_content);
        findViewById(R.id.search_delete_btn).setOnClickListener(this);
    }

    public final void navigateToPromotion() {
        // Generation stops, then the promotion screen opens in create mode with type 3. finish()
        // keeps this screen out of the back stack.
        stopGeneration();
        Intent intent = new Intent(this, ScriptsPromotionActivity.class);
        intent.putExtra("planId", planId);
        intent.putExtra("pageType", "create");
        intent.putExtra("type", 3);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();

        // Clearing the search drops both filters and shows the full stored list again.
        if (viewId == R.id.search_delete_btn) {
            // 重置搜索标志
            isTagSearch = false;
            isContentSearch = false;
            searchTag = "";
            searchContent = "";

            // 直接恢复原始数据
            extraArgs = allScripts;
            adapter.items = allScripts;
            adapter.notifyDataSetChanged();

            if (searchResultLayout != null) {
                searchResultLayout.setVisibility(View.GONE);
            }
        }
    }
}
