/*
 * Lets the user choose the background music folder of one plan through the system folder picker.
 * The plan is loaded from PlanManager by the planId extra, and pageType decides the mode. In edit
 * mode the page shows the stored folder and confirm just closes; in create mode it shows the
 * create layout and confirm moves on to VoiceActivity with the same plan. The picker result goes
 * to ClickListener with code 11, and onPause saves the plan whenever it reports changes.
 */
package com.garrato.af_pub.activity;

import app.plan.PlanManager;

import app.listener.ClickListener;

import androidx.core.view.ViewCompat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.playback.BaseActivity;

import app.ui.ActivityInsetsHandler;

import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.plans.PlanDetails;

import java.util.Objects;

import app.core3.Logger;

public class InteractionBgmActivity extends BaseActivity implements View.OnClickListener {

    public String pageType;
    public TextView confirm;
    // 方案管理器
    public PlanManager planStore;
    public RelativeLayout edit;
    public LinearLayout create;
    public String planId;
    public TextView pathTextView;
    /**
     * Registered in onCreate because an ActivityResultLauncher has to be registered before the
     * activity reaches STARTED.
     */
    public ActivityResultLauncher<Intent> folderPicker;
    public PlanDetails planDetails;
    public PlanInteractionInfo interactionInfo;
    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Opens the system document tree picker; the chosen folder arrives in the result handler
        // registered in onCreate.
        if(id == 2131231468){
            Logger.debug("InteractionBgmActivity", "onClick: 点击了选择文件夹");
            // 点击选择文件夹后调用此方法
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            folderPicker.launch(intent);
        }
        else if(id == 2131231470){
            // Any pageType other than edit or create leaves confirm without effect.
            if(Objects.equals(pageType, "edit")){
                this.finish();
            }
            else if(Objects.equals(pageType, "create")){
                Intent intent = new Intent(this, VoiceActivity.class);
                intent.putExtra("planId", planId);
                intent.putExtra("pageType", "create");
                startActivity(intent);
                // This page finishes after starting the next one, so pressing back from
                // VoiceActivity does not return here.
                finish();
            }
        }
        else if(id == 2131231045){
            this.finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(2131427369);

        // 状态栏入侵
        View contentView = this.findViewById(2131231143);
        ViewCompat.setOnApplyWindowInsetsListener(contentView, new ActivityInsetsHandler(7));

        // 绑定控件
        confirm = findViewById(2131231470);

        View exit = findViewById(2131231045);
        View selectFolder = findViewById(2131231468);

        pathTextView = findViewById(2131231562);
        edit = findViewById(2131231306);
        create = findViewById(2131231104);

        confirm.setOnClickListener(this);
        selectFolder.setOnClickListener(this);
        exit.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // getExtras must be non-null and planId must resolve to a stored plan, because planDetails
        // is dereferenced right after loading.
        planId = bundle.getString("planId");
        pageType = bundle.getString("pageType");
        Logger.debug("InteractionBgmActivity", "onCreate: planId:" + planId);


        // 初始化文件选择器
        folderPicker = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), // 打开文档树
                new ClickListener(11, this));

        // 加载方案
        planStore = PlanManager.getInstance(this);
        planDetails = planStore.getPlan(planId);
        interactionInfo = planDetails.getInteractionInfo();

        // 若为编辑模式则读取之前配置过的路径
        if(Objects.equals(pageType, "edit")){
            edit.setVisibility(View.VISIBLE);

            Logger.debug("InteractionBgmActivity", "onCreate: 按编辑处理");
            confirm.setText("确认");
            Uri prevDir = interactionInfo.getBgMusicDir();
            if (prevDir != null) {
                String path = prevDir.getPath();
                // Only the primary-storage prefix, 14 characters, is stripped:
                // /tree/primary:Music/BGM displays as Music/BGM, while a folder on other storage
                // shows its full path.
                if (path.startsWith("/tree/primary:")) {
                    path = path.substring(14); // 去除固定前缀
                }

                pathTextView.setText(path);
            }
        }
        else if(Objects.equals(pageType, "create")){
            create.setVisibility(View.VISIBLE);
            Logger.debug("InteractionBgmActivity", "onCreate: 按创建处理");
            confirm.setText("下一步");
        }

    }

    @Override
    public final void onPause() {
        // Saving on pause covers leaving through confirm or exit and also being covered by the
        // picker; nothing is written when isModified is false.
        super.onPause();
        // 保存修改
        if(planDetails.isModified())
            planStore.savePlan(planDetails);
    }
}
