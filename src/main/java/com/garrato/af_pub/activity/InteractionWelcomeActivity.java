/*
 * Lets the user edit the welcome scripts of one plan in two lists, one for a named audience and
 * one for an unnamed audience, plus two switches that enable each variant. onCreate reads planId
 * and pageType from the intent, loads the plan's welcome interaction, copies both arrays and
 * renders them; the refresh button repeats that copy and render. Adds go from showAddDialog
 * through updateFilter, which changes the interaction, redraws one list and saves. In create mode
 * the finish button moves on to InteractionThankfulActivity, and onPause saves if the plan reports
 * changes.
 */
package com.garrato.af_pub.activity;

import app.plan.PlanManager;

import androidx.core.view.ViewCompat;

import app.ui.ActionClickListener;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.plans.Interactions.WelcomeInteraction;
import com.garrato.af_pub.plans.PlanDetails;

import app.playback.BaseActivity;

import java.util.Objects;
import java.util.WeakHashMap;

import app.ui.ActivityInsetsHandler;

import app.core3.AppUtils;

public class InteractionWelcomeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    public PlanDetails planDetails;
    /**
     * May be null after loading; the switch handler and the finish button check for this, while
     * updateFilter uses it directly.
     */
    public WelcomeInteraction interaction;
    public PlanManager planManager;
    public String planId;
    public String pageType;
    public LinearLayout nameContainer, noNameContainer;
    /**
     * names backs the "withName" list and noNames backs the other list; each holds the array last
     * returned by the interaction.
     */
    public String[] names, noNames;
    public Switch switchOne, switchTwo;
    public TextView saveButton;
    public RelativeLayout editLayout;
    public LinearLayout createLayout;
    public ScrollView scrollView;
    public LinearLayout listLayout;

    /** Replaces the script at position in the list of type with the edited text. */
    public final void saveScript(String type, String script, int position) {
        // The int position is boxed to a non-null Integer, so updateFilter always inserts here
        // rather than appending.
        updateFilter(type, script, position);
    }

    /**
     * Only "withName" selects the named list; every other changeType, including "withoutName" and
     * typos, falls into the unnamed list. A null position appends and a number inserts, then the
     * changed list is redrawn and the plan is saved.
     */
    public final void updateFilter(String changeType, String changeValue, Integer position) {
        if (changeType.equals("withName")) {
            if (position == null) {
                names = interaction.addWithAudienceNameWelcomeScript(changeValue);
            } else {
                names = interaction.insertWithAudienceNameWelcomeScript(position, changeValue);
            }
            renderItems(nameContainer, names, changeType);
        } else {
            if (position == null) {
                noNames = interaction.addWithoutAudienceNameWelcomeScript(changeValue);
            } else {
                noNames = interaction.insertWithoutAudienceNameWelcomeScript(position, changeValue);
            }
            renderItems(noNameContainer, noNames, changeType);
        }
        planManager.savePlan(planDetails);
    }

    /**
     * Shows the add dialog; confirm appends the field's text, empty text included, through
     * updateFilter with a null position.
     */
    public final void showAddDialog(String dialogType) {
        // 获取自定义布局
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_plan_edit_add, null);
        EditText editText = dialogView.findViewById(R.id.field_plan_detail_edit_input);
        TextView addButton = dialogView.findViewById(R.id.button_plan_edit_confirm);
        TextView cancelButton = dialogView.findViewById(R.id.button_plan_edit_cancel);
        // 构建自定义布局的AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.show();
        // 设置填充的默认文本
        if (dialogType.equals("withName")) {
            editText.setText("XXX");
            dialogView.findViewById(R.id.tip_plan_details_edit_replace).setVisibility(View.VISIBLE);
        }
        addButton.setOnClickListener((v) -> {
            String inputValue = editText.getText().toString();
            updateFilter(dialogType, inputValue, null);
            dialog.dismiss();
        });
        cancelButton.setOnClickListener((v) -> {
            dialog.dismiss();
        });
    }

    /**
     * Rebuilds the container from scratch; a null array leaves it empty. Each row's add button
     * appends to the same list, and its delete button passes the row index, type and container to
     * ActionClickListener.
     */
    public final void renderItems(LinearLayout container, String[] arr, String changeType) {
        container.removeAllViews();
        if (arr == null) {
            return;
        }
        for (int i = 0; i < arr.length; i++) {
            String text = arr[i];
            LayoutInflater inflater = LayoutInflater.from(this);
            View viewKeyword = inflater.inflate(R.layout.plan_detail_edit_list_item, null);
            ((TextView) viewKeyword.findViewById(R.id.field_plan_detail_edit_list_item_text)).setText(text);
            // Captured per row, so each delete lambda keeps its own index; it stays valid only
            // until the list is rendered again.
            final int pos = i;
            viewKeyword.findViewById(R.id.button_plan_detail_edit_list_item_add).setOnClickListener((view) -> {
                showAddDialog(changeType);
            });
            viewKeyword.findViewById(R.id.button_plan_detail_edit_list_item_delete).setOnClickListener((view) -> {
                new ActionClickListener(this, pos, changeType, container, 3).onClick(view);
            });
            container.addView(viewKeyword);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_interaction_welcome);
        View contentView = findViewById(R.id.layout_activity_playback);
        ActivityInsetsHandler insetsHandler = new ActivityInsetsHandler(11);
        ViewCompat.setOnApplyWindowInsetsListener(contentView, insetsHandler);
        // 初始化列表视图
        nameContainer = findViewById(R.id.sublist_plan_detail_interaction_welcome_with_name);
        noNameContainer = findViewById(R.id.sublist_plan_detail_interaction_welcome_without_name);
        // 初始化复选框
        switchOne = findViewById(R.id.switch_plan_detail_interaction_thankful_one);
        switchTwo = findViewById(R.id.switch_plan_detail_interaction_thankful_two);
        saveButton = findViewById(R.id.button_activity_finish);
        // 初始化视图
        editLayout = findViewById(R.id.layout_activity_plan_interaction_edit);
        createLayout = findViewById(R.id.layout_activity_plan_interaction_create);
        scrollView = findViewById(R.id.layout_interaction_content);
        listLayout = findViewById(R.id.layout_interaction_list);
        // 设置默认选中状态
        switchOne.setChecked(true);
        switchTwo.setChecked(true);
        // 绑定事件监听
        switchOne.setOnCheckedChangeListener(this);
        switchTwo.setOnCheckedChangeListener(this);
        saveButton.setOnClickListener(this);
        findViewById(R.id.button_plan_detail_interaction_welcome_with_name).setOnClickListener(this);
        findViewById(R.id.button_plan_detail_interaction_welcome_without_name).setOnClickListener(this);
        findViewById(R.id.button_activity_back).setOnClickListener(this);
        findViewById(R.id.button_plan_detail_interaction_refresh).setOnClickListener(this);
        // 获取上一页面传递的数据
        Bundle data = getIntent().getExtras();
        if (data != null) {
            planId = data.getString("planId");
            pageType = data.getString("pageType");
        }
        // 获取计划信息
        planManager = PlanManager.getInstance(this);
        planDetails = planManager.getPlan(planId);
        interaction = planDetails.getInteractionInfo().getWelcomeInteraction();
        // 根据不同页面类型进行差异化渲染
        if (Objects.equals(pageType, "edit")) {
            editLayout.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
            if (interaction != null) {
                boolean applyInteractionWithAudienceName = interaction.isApplyWithAudienceNameInteraction();
                boolean applyInteractionWithoutAudienceName = interaction.isApplyWithoutAudienceNameInteraction();
                switchOne.setChecked(applyInteractionWithAudienceName);
                switchTwo.setChecked(applyInteractionWithoutAudienceName);
            }
        } else if (Objects.equals(pageType, "create")) {
            createLayout.setVisibility(View.VISIBLE);
        }
        // If the interaction is null, both arrays stay null and the render below shows two empty
        // lists.
        if (interaction != null) {
            names = interaction.getWithAudienceNameWelcomeScripts();
            noNames = interaction.getWithoutAudienceNameWelcomeScripts();
        }
        // onCreate runs on the main thread, so this block runs immediately rather than later.
        runOnUiThread(() -> {
            renderItems(nameContainer, names, "withName");
            renderItems(noNameContainer, noNames, "withoutName");
        });
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (planDetails.isModified()) {
            planManager.savePlan(planDetails);
        }
    }

    @Override
    public void onClick(View v) {
        // Repeats the copy and render from onCreate so the screen shows the interaction's current
        // lists.
        if (v.getId() == R.id.button_plan_detail_interaction_refresh) {
            if (interaction != null) {
                names = interaction.getWithAudienceNameWelcomeScripts();
                noNames = interaction.getWithoutAudienceNameWelcomeScripts();
            }
            runOnUiThread(() -> {
                renderItems(nameContainer, names, "withName");
                renderItems(noNameContainer, noNames, "withoutName");
            });
        } else if (v.getId() == R.id.button_plan_detail_interaction_welcome_with_name) {
            showAddDialog("withName");
        } else if (v.getId() == R.id.button_plan_detail_interaction_welcome_without_name) {
            showAddDialog("withoutName");
        } else if (v.getId() == R.id.button_activity_back) {
            finish();
        } else if (v.getId() == R.id.button_activity_finish) {
            // A missing interaction is treated like an incomplete one, so the user must confirm
            // before leaving.
            if (interaction == null || interaction.getInteractionStatus() != PlanInteractionInfo.InteractionStatus.OK) {
                AppUtils.showConfirmDialog(this, "互动不足", "欢迎互动尚不完善，确定要保存吗？", "确定", "取消", () -> {
                    // In create mode the chain goes on to the thank-you step, as after a complete save.
                    if (Objects.equals(pageType, "create")) {
                        startActivity(new Intent(this, InteractionThankfulActivity.class).putExtra("planId", planId).putExtra("pageType", "create"));
                    }
                    finish();
                }, null);
            } else {
                // Unlike the confirm path, the complete path saves the plan before it finishes or
                // opens the next step.
                planManager.savePlan(planDetails);
                // With a pageType other than "edit" or "create", the plan is saved but the screen
                // stays open.
                if (Objects.equals(pageType, "edit")) {
                    finish();
                } else if (Objects.equals(pageType, "create")) {
                    Intent intent = new Intent(this, InteractionThankfulActivity.class);
                    intent.putExtra("planId", planId);
                    intent.putExtra("pageType", "create");
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int viewId = buttonView.getId();
        if (viewId == R.id.switch_plan_detail_interaction_thankful_one) {
            if (interaction != null) {
                interaction.setApplyWithAudienceNameInteraction(isChecked);
            }
        } else if (viewId == R.id.switch_plan_detail_interaction_thankful_two) {
            if (interaction != null) {
                interaction.setApplyWithoutAudienceNameInteraction(isChecked);
            }
        }
    }
}
