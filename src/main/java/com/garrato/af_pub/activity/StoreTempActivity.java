/*
 * Lists the saved store templates from StoreTemplateRepository in a ListView through
 * ReferenceQaAdapter, and shows an empty view when there are no rows. A delete button in a row
 * routes to onClick, which asks for confirmation and then hands the template from the button's tag
 * to StoreTemplateRemover.
 */
package com.garrato.af_pub.activity;

import app.core3.StoreTemplateRepository.StoreTemplate;
import app.plan.PlanManager;

import androidx.core.view.ViewCompat;

import app.click.ClickCallback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.garrato.af_pub.R;
import app.core3.StoreTemplateRepository;

import app.playback.BaseActivity;

import java.util.List;
import java.util.WeakHashMap;

import app.ui.ActivityInsetsHandler;
import app.ui.StoreTemplateRemover;

import app.settings.ReferenceQaAdapter;

import app.core3.AppUtils;
import app.core3.StoreTemplateRepository;
import app.core3.Logger;

public class StoreTempActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "StoreTempActivity";
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ListView storeListView;
    public List storeList;
    public ReferenceQaAdapter storeAdapter;
    public StoreTemplateRepository storeManager;
    public PlanManager storeHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_temp);

        View mainView = findViewById(R.id.main);
        ActivityInsetsHandler insetsHandler = new ActivityInsetsHandler(23);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, insetsHandler);

        ImageView imvBack = findViewById(R.id.btnBack); // 返回按钮
        storeListView = findViewById(R.id.company_list); // 绑定 ListView

        imvBack.setOnClickListener(new ClickCallback(14, this));

        // 1. 初始化商店模板管理器和数据源
        storeManager = new StoreTemplateRepository(this);
        // The list is read once, at creation, from a repository bound to this activity.
        storeList = storeManager.getTemplates();

        // 2. 初始化适配器
        storeAdapter = new ReferenceQaAdapter(this, storeList, 1);
        storeListView.setAdapter(storeAdapter); // 绑定到ListView

        // 3. 绑定空状态视图
        EmptyView emptyView = findViewById(R.id.product_empty);
        // The ListView shows emptyView in place of rows whenever the adapter reports no items.
        storeListView.setEmptyView(emptyView);

        // 4. 初始化方案管理器
        storeHelper = PlanManager.getInstance(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.store_item_delete) {
            // The delete button's tag must hold the row's StoreTemplate; a tag of any other type
            // throws ClassCastException here.
            StoreTemplate product = (StoreTemplate) v.getTag();
            // 确认后删除商店信息
            AppUtils.showConfirmDialog(this, "提示", "确定要删除该商店信息吗？", "确定", "取消",
                    new StoreTemplateRemover(this, product, 0), null);
            // This log entry is written as soon as the dialog is shown, before the user makes a
            // choice.
            Logger.debug(TAG, "onClick: shanchu");
        }

    }
}
