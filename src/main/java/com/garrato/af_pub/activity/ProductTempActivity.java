/*
 * Shows saved product templates in a list that can be narrowed to one platform through a spinner,
 * and deletes a template after the user confirms a dialog. onCreate builds the views, then the
 * template store, then loads the list; loadTemplates needs both the list view and the store, so
 * that order matters. The spinner choice is kept in platformFilter, and loadTemplates reads it
 * each time it rebuilds the list, including after a returning activity reports success. A static
 * helper also removes every row whose third column equals given text from a plan's type-2 script
 * block, and returns how many rows it removed.
 */
package com.garrato.af_pub.activity;

import app.platform.PlatformItem;

import androidx.core.view.ViewCompat;

import app.click.ClickCallback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import app.core3.AppUtils;
import app.core3.Logger;
import app.settings.ListItemAdapter;
import app.ui.ActivityInsetsHandler;
import app.ui.ProductTemplateRemover;
import app.ui.DropDownAdapter;
import app.ui.SpinnerSelectionListener;

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.utils.ProductTemplateManager;

import app.platform.PlatformConfig;

import app.playback.BaseActivity;

import java.util.List;
import java.util.Objects;

public class ProductTempActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "ProductTempActivity";
    public static final int DEFAULT_PLATFORM_INDEX = 0;
    public ProductTemplateManager templateStore;
    public ListView templateList;
    public ListItemAdapter templateAdapter;
    public Spinner platformSpinner;
    public PlatformItem[] platforms;
    /**
     * Filter key read by loadTemplates; the value "all" selects every platform, and any other
     * value is passed to the store as a platform key. It matches the key of the extra item placed
     * at index 0 of platforms.
     */
    public String platformFilter = "all";
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_manage);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new ActivityInsetsHandler(17));

        initViews();
        initData();

        loadTemplates();
    }

    private void initViews() {
        templateList = findViewById(R.id.template_list);
        findViewById(R.id.back_leftBtn).setOnClickListener(new ClickCallback(11, this));
        platformSpinner = findViewById(R.id.platform_spinner);
        // 初始化平台数据，添加一个"全部"选项
        PlatformItem[] originalPlatforms = PlatformConfig.PLATFORMS;
        // The array is one longer than the configured list so the all-platforms item can sit at
        // index 0 and the configured items shift up by one; with three configured platforms the
        // spinner shows four entries.
        platforms = new PlatformItem[originalPlatforms.length + 1];
        platforms[0] = new PlatformItem("all", "全部");
        System.arraycopy(originalPlatforms, 0, platforms, 1, originalPlatforms.length);

        // 设置自定义适配器
        DropDownAdapter adapter = new DropDownAdapter(this, this, platforms, 2);
        platformSpinner.setAdapter(adapter);

        // 默认选择第一个"全部"选项
        platformSpinner.setSelection(DEFAULT_PLATFORM_INDEX, false);

        // 设置选择监听器
        platformSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(5, this));
    }

    private void initData() {
        // 初始化模板存储管理器
        templateStore = new ProductTemplateManager(this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "onActivityResult: " + requestCode + resultCode + data);
        // Reloads only for request code 200 with RESULT_OK and a non-null result Intent; any other
        // result leaves the list as it was.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            if (data != null) {
                loadTemplates();
            }
        }
    }


    /**
     * 根据当前选中的平台加载对应的模板
     */
    public final void loadTemplates() {
        // 获取当前选中平台的模板列表
        List<ProductTemplateManager.ProductTemplate> templates;

        if (platformFilter.equals("all")) {
            // 获取所有平台的模板
            templates = templateStore.getAllTemplates();
            Logger.debug(TAG, "loadTemplatesByCurrentPlatform: 获取全部的模版：");
        } else {
            // 获取特定平台的模板
            templates = templateStore.getTemplates(platformFilter);
        }

        // The adapter and empty view are set up on the first load only; later loads replace the
        // adapter's data list and notify it, so the ListView keeps the same adapter.
        if (templateAdapter == null) {
            templateAdapter = new ListItemAdapter(
                    this,
                    templates,
                    1
            );
            templateList.setAdapter(templateAdapter);
            // ListView shows this view in place of the list whenever the adapter has no rows, for
            // example when the chosen platform has no templates.
            EmptyView emptyView = findViewById(R.id.template_empty_view);
            templateList.setEmptyView(emptyView);
        } else {
            templateAdapter.data = templates;
            templateAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {
        // Each row's action view carries its template as the view tag, and that tag is what is
        // passed on for deletion.
        if (v.getId() == R.id.actionTextView) {
            ProductTemplateManager.ProductTemplate template = (ProductTemplateManager.ProductTemplate) v.getTag();
            deleteProductTemplate(template);
        }
    }

    private void deleteProductTemplate(ProductTemplateManager.ProductTemplate template) {
        AppUtils.showConfirmDialog(this,
                "删除模板",
                "确定要删除该商品信息吗？",
                "确定",
                "取消",
                new ProductTemplateRemover(this, template, 0),
                null
        );
    }

    // 从脚本列表中删除指定富文本内容的脚本
    public static int deleteScriptsByContent(PlanDetails planDetails, String richText, String planName) {
        // Returns 0 without changing anything when the plan has no scripts info, has no block of
        // type 2, or that block has no script array.
        PlanScriptsInfo scriptsInfo = planDetails.getScriptsInfo();
        if (scriptsInfo == null) {
            return 0;
        }

        BasicScripts commentaryScripts = scriptsInfo.getBlockByType(2);
        if (commentaryScripts == null) {
            return 0;
        }

        String[][] scriptsArray = (String[][]) commentaryScripts.getScriptsArray();
        if (scriptsArray == null) {
            return 0;
        }

        int deletedCount = 0;

        // 从后向前遍历删除，避免索引变化问题
        for (int i = scriptsArray.length - 1; i >= 0; i--) {
            String[] script = scriptsArray[i];
            // A product script names its product in column 2 (column 1 is its empty tag) and
            // column 0 is only logged. Null rows and rows shorter than three cells are skipped.
            if (script != null && script.length > 2 && Objects.equals(script[2], richText)) {
                Logger.debug(TAG, String.format("删除话术: 方案=%s, 位置=%d, 商品=%s, 内容=%s",
                        planName, i, scriptsArray[i][1], scriptsArray[i][0]));

                commentaryScripts.removeScriptAt(i);

                deletedCount++;
            }
        }

        return deletedCount;
    }

}
