/*
 * Runs a screen for one block of audio scripts in a plan. Each script is a String[] whose slot 0
 * is the text and slot 1 the tags. allScripts holds the whole block as last read from
 * basicScripts. extraArgs holds the rows now shown and is what scriptsAdapter2.items points at.
 * The tag and content searches narrow extraArgs, and close_search restores it. Deletions and edits
 * go through basicScripts, then planRepository.savePlan stores planDetails. refreshAfterResult
 * rereads the block and reapplies whichever search is active. Subclasses supply the next screen's
 * class and the type that picks the AI generation screen.
 */
package app.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.sheet.DeferredAction;
import app.settings.ScriptLineAdapter;
import app.listener.ClickListener;
import app.core3.AppUtils;
import app.core3.TagDialogs;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.AddScriptActivity;
import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;
import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;
import com.garrato.af_pub.activity.AiPromotionScriptsActivity;
import com.garrato.af_pub.activity.AiTransitionScriptsActivity;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;

import java.lang.reflect.Array;
import java.util.ArrayList;

public abstract class BaseAudioScriptsActivity2 extends BaseAudioScriptsActivity {
    /**
     * Unfiltered rows of the block; both filters search it and close_search restores it as the
     * shown list.
     */
    public String[][] allScripts;
    public BasicScripts basicScripts;
    public LinearLayout createLayout;
    public RelativeLayout editLayout;
    public ScriptLineAdapter scriptsAdapter2;
    public TextView searchResultText;
    /**
     * The last queries are kept so refreshAfterResult can filter again after the block changes.
     * onSearchQueryChanged clears isTagSearch. applyTag sets isTagSearch without clearing
     * isContentSearch, and refresh checks the tag first.
     */
    public String searchTag = "";
    public String searchContent = "";
    public RelativeLayout searchResultLayout;
    public boolean isTagSearch = false;
    public boolean isContentSearch = false;

    public abstract Class getNextActivityClass();

    public abstract int getScriptsType();

    /**
     * The typed empty array only supplies the String[][] type to toArray. The rows placed in
     * extraArgs are the same array objects the filter took from allScripts.
     */
    public final void applyFilter(ArrayList arrayList) {
        this.extraArgs = arrayList.toArray((String[][]) Array.newInstance((Class<?>) String.class, 0, 0));
        ScriptLineAdapter scriptLineAdapter = this.scriptsAdapter2;
        scriptLineAdapter.items = (String[][]) this.extraArgs;
        scriptLineAdapter.notifyDataSetChanged();
    }

    @Override
    public final void applyTag(String str, String str2) {
        // str2 is the value matched against the tag slot, while str is only the text shown in the
        // banner and the value kept for later refreshes.
        this.searchResultLayout.setVisibility(0);
        this.searchTag = str;
        this.isTagSearch = true;
        this.searchResultText.setText("搜索标签: " + str);
        filterByTag(str2);
    }

    @Override
    public final void bindViews() {
        super.bindViews();
        this.editLayout = (RelativeLayout) findViewById(R.id.scriptedit_layout);
        this.createLayout = (LinearLayout) findViewById(R.id.scriptcreate_layout);
        findViewById(R.id.preview_button);
        this.searchResultLayout = (RelativeLayout) findViewById(R.id.search_layout);
        this.searchResultText = (TextView) findViewById(R.id.search_text);
        findViewById(R.id.close_search).setOnClickListener(this);
    }

    /**
     * Keeps rows whose text contains str, in stored order. With an empty block it returns without
     * touching the shown list. An empty str keeps every row with non-null text, since contains("")
     * is true.
     */
    public final void filterByContent(String str) {
        String[][] strArr = this.allScripts;
        if (strArr == null || strArr.length == 0) {
            return;
        }
        ArrayList arrayList = new ArrayList();
        for (String[] strArr2 : this.allScripts) {
            if (strArr2.length > 0) {
                String str2 = strArr2[0];
                if (str2 != null && str2.contains(str)) {
                    arrayList.add(strArr2);
                }
            }
        }
        applyFilter(arrayList);
    }

    /**
     * The match is a substring test on the tag slot, not a whole-tag test. For example, tag "sale"
     * keeps a row tagged "presale,new".
     */
    public final void filterByTag(String str) {
        String[][] strArr = this.allScripts;
        if (strArr == null || strArr.length == 0) {
            return;
        }
        ArrayList arrayList = new ArrayList();
        for (String[] strArr2 : this.allScripts) {
            if (str.isEmpty()) {
                // an empty tag matches scripts that have no tags
                String str2 = strArr2[1];
                if (str2 == null || str2.isEmpty()) {
                    arrayList.add(strArr2);
                }
            } else if (strArr2.length > 1) {
                String str3 = strArr2[1];
                if (str3 != null && str3.contains(str)) {
                    arrayList.add(strArr2);
                }
            }
        }
        applyFilter(arrayList);
    }

    @Override
    public final String getProductName(int i) {
        return "";
    }

    @Override
    public final String getScriptText(int i) {
        // Index i counts rows of the shown list, so under a filter it is not the script's place in
        // the block.
        return ((String[][]) this.extraArgs)[i][0];
    }

    /**
     * finish() removes this screen, so back from the next screen does not return here. The type
     * passed on is one above this screen's scriptsType; for example, 1 becomes 2.
     */
    public final void goToCreatePage() {
        Intent intent = new Intent(this, getNextActivityClass());
        intent.putExtra("planId", this.planId);
        intent.putExtra("pageType", "create");
        intent.putExtra("type", this.scriptsType + 1);
        startActivity(intent);
        finish();
    }

    /**
     * When no block exists, the fallback is an empty array. After this, allScripts and extraArgs
     * are never null and start as the same array.
     */
    @Override
    public final void initAdapter() {
        // 999 marks a custom scripts type, which is looked up by its name
        if (this.scriptsType == 999) {
            this.basicScripts = this.scriptsInfo.getBlockByName(this.scriptsTypeName);
        } else {
            this.basicScripts = this.scriptsInfo.getBlockByType(this.scriptsType);
        }
        BasicScripts basicScripts = this.basicScripts;
        if (basicScripts != null) {
            this.allScripts = (String[][]) (this.extraArgs = basicScripts.getScriptsArray());
        } else {
            String[][] strArr = (String[][]) Array.newInstance((Class<?>) String.class, 0, 0);
            this.extraArgs = strArr;
            this.allScripts = strArr;
        }
        this.scriptsAdapter2 = new ScriptLineAdapter(this, (String[][]) this.extraArgs, 0);
        this.scriptList.setEmptyView(findViewById(R.id.noscript_layout));
        this.scriptList.setAdapter(this.scriptsAdapter2);
        this.itemAdapter = this.scriptsAdapter2;
    }

    @Override
    public final void initData() {
        // Only edit and create pages show their bar (0 is View.VISIBLE). Edit also hides
        // previewButton (8 is View.GONE). Any other pageType leaves both layouts as inflated.
        if ("edit".equals(this.pageType)) {
            this.editLayout.setVisibility(0);
            this.previewButton.setVisibility(8);
        } else if ("create".equals(this.pageType)) {
            this.createLayout.setVisibility(0);
        }
    }

    @Override
    public final void onAddClick() {
        int scriptsType = getScriptsType();
        // Maps the subclass's type to its AI generation screen: 1 transition, 3 promotion, 4
        // after-sale, 999 custom. Any other type yields null, and the click does nothing.
        Class cls = scriptsType != 1 ? scriptsType != 3 ? scriptsType != 4 ? scriptsType != 999 ? null : AiCustomizeScriptsActivity.class : AiAfterSaleScriptsActivity.class : AiPromotionScriptsActivity.class : AiTransitionScriptsActivity.class;
        if (cls != null) {
            Intent intent = new Intent(this, cls);
            intent.putExtra("platformId", this.planName);
            intent.putExtra("planId", this.planId);
            // Only the custom block is found by name, so only it needs scriptsTypeName.
            if (this.scriptsType == 999) {
                intent.putExtra("scriptsTypeName", this.scriptsTypeName);
            }
            startActivityForResult(intent, 1);
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        super.onClick(view);
        // Both flags and queries are cleared before the full list is restored, so a later
        // refreshAfterResult does not reapply the old filter.
        if (view.getId() == R.id.close_search) {
            this.isTagSearch = false;
            this.isContentSearch = false;
            this.searchTag = "";
            this.searchContent = "";
            String[][] strArr = this.allScripts;
            this.extraArgs = strArr;
            ScriptLineAdapter scriptLineAdapter = this.scriptsAdapter2;
            scriptLineAdapter.items = strArr;
            scriptLineAdapter.notifyDataSetChanged();
            RelativeLayout relativeLayout = this.searchResultLayout;
            if (relativeLayout != null) {
                relativeLayout.setVisibility(8);
            }
        }
    }

    @Override
    public final void onConfirmClick() {
        Intent intent = new Intent(this, (Class<?>) AddScriptActivity.class);
        intent.putExtra("type", this.scriptsType);
        intent.putExtra("planId", this.planId);
        intent.putExtra("scriptsTypeName", this.scriptsTypeName);
        if (this.scriptsType == 999) {
            intent.putExtra("scriptsTypeName", this.scriptsTypeName);
        }
        startActivityForResult(intent, 0);
    }

    @Override
    public final void onItemEditClick(View view) {
        stopGeneration();
        // The row index is read from the view tag and refers to the shown list. The dialog gets
        // that row's text and tags, and DeferredAction is given the same index.
        int intValue = ((Integer) view.getTag()).intValue();
        TagDialogs.showTagDialog(this, false, this.planDetails.getVoiceId(), ((String[][]) this.extraArgs)[intValue][0], null, ((String[][]) this.extraArgs)[intValue][1], this.pageType, this.planId, true, new DeferredAction(this, intValue, 2));
    }

    @Override
    public final void onPreviewClick() {
        if ("edit".equals(this.pageType)) {
            finish();
            return;
        }
        if ("create".equals(this.pageType)) {
            // With no block, status stays ERROR. The user is then asked to confirm before moving
            // on, as with any status other than OK.
            PlanScriptsInfo.ScriptsStatus status = PlanScriptsInfo.ScriptsStatus.ERROR;
            BasicScripts basicScripts = this.basicScripts;
            if (basicScripts != null) {
                status = basicScripts.getStatus();
            }
            if (status != PlanScriptsInfo.ScriptsStatus.OK) {
                AppUtils.showConfirmDialog(this, "话术数量不足", "您当前添加的话术数量较少，确定下一步吗？", "确定", "取消", new ClickListener(9, this), null);
            } else {
                goToCreatePage();
            }
        }
    }

    @Override
    public final void onScriptSelected(int i) {
        BasicScripts basicScripts = this.basicScripts;
        if (basicScripts != null) {
            // Under a filter, i is the row's place in the shown list; its stored place is found from the row.
            if (this.isTagSearch || this.isContentSearch) {
                // indexOf uses equals, which for arrays is identity. It finds the row because the
                // filters put allScripts' own arrays into the shown list.
                i = java.util.Arrays.asList(this.allScripts).indexOf(((String[][]) this.extraArgs)[i]);
            }
            basicScripts.removeScriptAt(i);
            // After the removal the shown list is briefly the whole block. refreshAfterResult then
            // rereads it and reapplies any active filter.
            this.extraArgs = this.basicScripts.getScriptsArray();
            ScriptLineAdapter scriptLineAdapter = this.scriptsAdapter2;
            scriptLineAdapter.items = (String[][]) this.extraArgs;
            scriptLineAdapter.notifyDataSetChanged();
            this.planRepository.savePlan(this.planDetails);
            refreshAfterResult();
        }
    }

    @Override
    public final void onSearchQueryChanged(String str) {
        Log.d("BaseAudioScriptsActivity", "handleContentSearchResult: ".concat(str));
        this.searchResultLayout.setVisibility(0);
        this.searchContent = str;
        this.isContentSearch = true;
        this.isTagSearch = false;
        this.searchResultText.setText("搜索内容: ".concat(str));
        filterByContent(str);
    }

    @Override
    public final void refreshAudioState() {
        ScriptLineAdapter scriptLineAdapter = this.scriptsAdapter2;
        // generatedIndex is a static of BaseAudioScriptsActivity, so the selection follows state
        // shared across instances rather than this screen's own field.
        scriptLineAdapter.selectedPosition = BaseAudioScriptsActivity.generatedIndex;
        scriptLineAdapter.notifyDataSetChanged();
        this.scriptsAdapter2.notifyDataSetChanged();
    }

    @Override
    public final void refreshAfterResult() {
        BasicScripts basicScripts = this.basicScripts;
        if (basicScripts != null) {
            // Both fields are refreshed before filtering, because the filters read allScripts and
            // the unfiltered branch shows extraArgs.
            this.allScripts = (String[][]) (this.extraArgs = basicScripts.getScriptsArray());
            if (this.isTagSearch && !this.searchTag.isEmpty()) {
                filterByTag(this.searchTag);
                return;
            }
            if (this.isContentSearch && !this.searchContent.isEmpty()) {
                filterByContent(this.searchContent);
                return;
            }
            ScriptLineAdapter scriptLineAdapter = this.scriptsAdapter2;
            scriptLineAdapter.items = (String[][]) this.extraArgs;
            scriptLineAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void updateScript(String str, String str2) {
        if (this.basicScripts == null) {
            return;
        }
        Object obj = this.extraArgs;
        if (obj == null || ((String[][]) obj).length <= 0) {
            return;
        }
        // Replaces every occurrence of str with str2 in each shown row's text, in place. Rows
        // outside the current filter are left as they were.
        for (String[] strArr : (String[][]) obj) {
            strArr[0] = strArr[0].replace(str, str2);
        }
        // Under a filter the shown rows are some of the stored scripts' own arrays, so the edit above
        // changed them where they stand.
        if (this.isTagSearch || this.isContentSearch) {
            this.planRepository.savePlan(this.planDetails);
            return;
        }
        // The first n stored scripts are swapped for the n edited rows, where n is the shown
        // count.
        // With no filter on, n is every stored script.
        this.basicScripts.removeLeadingScripts(((String[][]) this.extraArgs).length);
        this.basicScripts.prependScripts((String[][]) this.extraArgs);
        this.planRepository.savePlan(this.planDetails);
    }

    @Override
    public final void updateScriptText(int i, String str) {
        BasicScripts basicScripts = this.basicScripts;
        if (basicScripts != null) {
            // shownRow is read before i is remapped, since afterwards i no longer indexes the
            // shown list.
            String[] shownRow = ((String[][]) this.extraArgs)[i];
            // Under a filter, i is the row's place in the shown list; its stored place is found from the row.
            if (this.isTagSearch || this.isContentSearch) {
                i = java.util.Arrays.asList(this.allScripts).indexOf(shownRow);
            }
            // The new row keeps the old tags. Inserting at i and then removing i + 1 swaps the
            // stored row in place. For example, at i 2 the new row takes index 2, and the old one,
            // pushed to 3, is removed.
            basicScripts.insertScript(i, new String[]{str, shownRow[1]});
            this.basicScripts.removeScriptAt(i + 1);
            this.planRepository.savePlan(this.planDetails);
        }
    }
}
