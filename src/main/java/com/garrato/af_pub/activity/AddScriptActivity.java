/*
 * Screen for adding one script entry to a block of a saved plan. onCreate reads the block type,
 * plan id and platform id from the launching intent. It shows a product spinner for type 2 or a
 * tag spinner for any other type, and loads the plan last. The save button checks for empty text
 * and sensitive words before saveScript appends the entry to the block and saves the whole plan.
 * Creating a product opens CreateProductInfo, and its result reloads the product list and selects
 * the new entry.
 */
package com.garrato.af_pub.activity;

import app.ui.ActivityInsetsHandler;
import app.plan.PlanManager;

import androidx.core.view.ViewCompat;
import app.text.StringJoiner;

import app.text.DispatchRunnable;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.utils.ProductTemplateManager;

import app.playback.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.ui.ConfirmClickListener;
import app.ui.SpinnerItemSelectedListener;
import app.ui.SpinnerSelectionListener;

import app.click.ClickCallback;

import app.settings.SpinnerTextAdapter;

import app.platform.PlatformConfig;

import app.core3.AppUtils;
import app.core3.Logger;
import app.core3.TagItem;
import app.core3.TagManager;

public class AddScriptActivity extends BaseActivity implements View.OnClickListener {
    public static final int defaultType = 0;
    public TagManager tagManager;
    public List tagList;
    public TagItem selectedTag;
    public String scriptsTypeName;
    /**
     * Set from the intent's type extra, or -1 when the extra is absent. The value 2 selects the
     * product branch, and 999 makes the block be looked up by scriptsTypeName instead of by type.
     */
    public int scriptType;
    public String planId;
    public String platformId;
    public EditText scriptInput;
    public ProductTemplateManager templateSource;
    public Spinner tagSpinner;
    public PlanScriptsInfo planScripts;
    public PlanManager planRepository;
    public PlanDetails planDetails;
    public Spinner platformSpinner;
    /**
     * Stays null until a product is picked; saveScript refuses a type 2 entry without it.
     */
    public ProductTemplateManager.ProductTemplate selectedProduct = null;
    /**
     * While the list is non-empty, spinner positions are one ahead of the indexes here, since
     * position 0 holds the prompt entry.
     */
    public ArrayList productTemplates;

    /**
     * Reloads the templates on each call and rebuilds the spinner. An empty list shows a single
     * no-data entry. Otherwise the spinner shows a prompt, then one "name (platform name)" entry
     * per template in list order.
     */
    public final void populatePlatformSpinner() {
        productTemplates = templateSource.getAllTemplates();
        Logger.debug("AddScriptActivity", "所有平台模板数量: " + productTemplates.size());

        ArrayList displayList = new ArrayList();
        if (productTemplates.isEmpty()) {
            displayList.add("暂无数据");
        } else {
            displayList.add("请选择");
            Iterator it = productTemplates.iterator();
            while (it.hasNext()) {
                ProductTemplateManager.ProductTemplate template = (ProductTemplateManager.ProductTemplate) it.next();
                String pName = template.productName;
                String pType = PlatformConfig.getPlatformName(template.platformId);
                displayList.add(pName + " (" + pType + ")");
            }
        }
        ArrayAdapter platformSpinnerAdapter = new ArrayAdapter(this, 2131427539, displayList);
        platformSpinner.setAdapter(platformSpinnerAdapter);
        platformSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(0, this));
    }

    /**
     * Rebuilds the tag spinner from the current tags. Positions 0 and 1 are the fixed prompt and
     * new-tag entries, so tag i sits at position i + 2.
     */
    public final void populateTagSpinner() {
        tagList = tagManager.getTagItems();
        ArrayList tagNames = new ArrayList();
        tagNames.add("请选择标签");
        tagNames.add("新建标签");

        Iterator it = tagList.iterator();
        while (it.hasNext()) {
            TagItem item = (TagItem) it.next();
            tagNames.add(item.name);
        }

        SpinnerTextAdapter tagSpinnerAdapter = new SpinnerTextAdapter(this, tagNames, 1);
        tagSpinner.setAdapter(tagSpinnerAdapter);
        // With tags present, the last one is selected. For example, 3 tags give 5 names, so
        // position 4 is selected and index 5 - 3 = 2 picks the last tag. With no tags, the prompt
        // is selected and no tag is kept.
        if (tagNames.size() > 2) {
            tagSpinner.setSelection(tagNames.size() - 1);
            int index = tagNames.size() - 3;
            if (index < tagList.size()) {
                selectedTag = (TagItem) tagList.get(index);
            }
        } else {
            tagSpinner.setSelection(0);
            selectedTag = null;
        }
    }

    /**
     * Finds the target block by name for type 999 and by type otherwise, and appends the text as a
     * new entry. It then saves the whole plan and finishes with result -1 (RESULT_OK). A missing
     * block, a missing product for type 2, or a ClassCastException from appendScript shows a toast
     * instead, leaving the plan unsaved and the screen open.
     */
    public final void saveScript(String tradRaw) {
        BasicScripts basicScripts;
        if (scriptType == 999) {
            basicScripts = planScripts.getBlockByName(scriptsTypeName);
        } else {
            basicScripts = planScripts.getBlockByType(scriptType);
        }
        if (basicScripts == null) {
            Toast.makeText(this, "话术块不存在", 0).show();
            return;
        }
        String script;
        if (scriptType == 2) {
            if (selectedProduct == null) {
                Toast.makeText(this, "请选择商品信息", 0).show();
                return;
            }
            String tradPrice = "";
            script = selectedProduct.productName;
            String tradImgPath = "";
            try {
                // Product entries hold four fields: the text, an empty price, the product name and
                // an empty image path.
                String[] arrayOfString = new String[]{tradRaw, tradPrice, script, tradImgPath};
                basicScripts.appendScript(arrayOfString);
            } catch (ClassCastException e) {
                Toast.makeText(this, "话术类型不匹配", 0).show();
                return;
            }
        } else {
            script = "";
            try {
                // Other entries hold the text and the selected tag's name, or an empty string when
                // no tag is selected.
                String[] arrayOfString2 = new String[]{tradRaw, selectedTag != null ? selectedTag.name : script};
                basicScripts.appendScript(arrayOfString2);
            } catch (ClassCastException e) {
                Toast.makeText(this, "话术类型不匹配", 0).show();
                return;
            }
        }
        planRepository.savePlan(planDetails);
        setResult(-1, new Intent());
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == -1 && data != null) {
            int productTempId = data.getIntExtra("productTempId", 0);
            if (productTempId != 0) {
                // populatePlatformSpinner reloads the list again, so the search below runs on that
                // fresh list.
                productTemplates = templateSource.getAllTemplates();
                populatePlatformSpinner();
                if (productTemplates != null) {
                    for (int i = 0; i < productTemplates.size(); i++) {
                        if (((ProductTemplateManager.ProductTemplate) productTemplates.get(i)).id ==
                                productTempId) {
                            platformSpinner.setSelection(i + 1);  // +1 是因为有"请选择"项
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == 2131231470) {
            String speechText = StringJoiner.textOf(scriptInput);
            if (speechText.isEmpty()) {
                Toast.makeText(this, "请输入话术", 0).show();
            } else {
                // When sensitive words are found, they are highlighted in the input and a confirm
                // dialog lists them joined by 、. The entry is then not saved here; that is left to
                // the dialog's listener, which is given the text.
                String[] badWords = AppUtils.findSensitiveWords(this, speechText);
                if (badWords.length > 0) {
                    AppUtils.highlightKeywords(this, scriptInput, badWords);
                    String badWordsStr = TextUtils.join("、", badWords);
                    String msg = StringJoiner.concat("“", badWordsStr, "”属于敏感词，是否继续保存");
                    AppUtils.showConfirmDialog(this, "提示", msg, "保存",
                            "去修改", new ConfirmClickListener(this, 0, speechText), null);
                } else {
                    saveScript(speechText);
                }
            }
        } else if (id == 2131231045) {
            finish();
        } else if (id == 2131231474) {
            Intent intent = new Intent(this, CreateProductInfo.class);
            intent.putExtra("productTempId", 0);
            intent.putExtra("platformId", platformId);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427356);
        View scrollViewMain = findViewById(2131231143);
        ActivityInsetsHandler inLsnr = new ActivityInsetsHandler(22);
        ViewCompat.setOnApplyWindowInsetsListener(scrollViewMain, inLsnr);
        scriptInput = (EditText) findViewById(2131230957);
        (new Handler()).postDelayed(new DispatchRunnable(12, this), 100L);
        View keyboardRoot = findViewById(2131231607);
        keyboardRoot.setOnClickListener(new ClickCallback(4, this));
        TextView saveButton = (TextView) findViewById(2131231470);
        ImageView backButton = (ImageView) findViewById(2131231045);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        Intent intent = this.getIntent();
        if (intent != null) {
            scriptType = intent.getIntExtra("type", -1);
            planId = intent.getStringExtra("planId");
            platformId = intent.getStringExtra("platformId");
            if (scriptType == 999) {
                scriptsTypeName = intent.getStringExtra("scriptsTypeName");
            }
        }
        if (scriptType == 2) {
            platformSpinner = (Spinner) findViewById(2131231015);
            View newPlatformButton = findViewById(2131231474);
            newPlatformButton.setOnClickListener(this);
            templateSource = new ProductTemplateManager(this);
            View spinnerLayout = findViewById(2131231116);
            // 0 is View.VISIBLE; this layout is shown only for product blocks.
            spinnerLayout.setVisibility(0);
            populatePlatformSpinner();
        } else {
            View tagLayout = findViewById(2131231589);
            tagLayout.setVisibility(0);
            // The same view as tagSpinner below, made visible before it is bound.
            View placeholderSpinner = findViewById(2131231018);
            placeholderSpinner.setVisibility(0);
            tagSpinner = (Spinner) findViewById(2131231018);
            tagManager = TagManager.getInstance(this);
            tagList = tagManager.getTagItems();
            // Builds the same name list as populateTagSpinner. Unlike that method, it starts on
            // the prompt entry and leaves selectedTag null instead of selecting the last tag.
            ArrayList tagNames = new ArrayList();
            tagNames.add("请选择标签");
            tagNames.add("新建标签");

            Iterator it = tagList.iterator();
            while (it.hasNext()) {
                TagItem item = (TagItem) it.next();
                tagNames.add(item.name);
            }

            SpinnerTextAdapter tagSpinnerAdapter = new SpinnerTextAdapter(this, tagNames, 1);
            tagSpinner.setAdapter(tagSpinnerAdapter);
            tagSpinner.setSelection(0);
            // A one-element array, so this method and the listener share a flag the listener can
            // change.
            boolean[] firstSelect = {true};
            tagSpinner.setOnItemSelectedListener(
                    new SpinnerItemSelectedListener(this, 0, firstSelect));
        }

        planRepository = PlanManager.getInstance(this);
        // planId comes from the intent, and saveScript saves this object back whole.
        planDetails = planRepository.getPlan(planId);
        planScripts = planDetails.getScriptsInfo();
    }

}
