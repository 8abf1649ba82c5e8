/*
 * Lets the user edit the four thank-you script lists of one plan's thankful interaction: named or
 * unnamed audience, each for gifts and for likes. It also sets two switches that turn the named
 * and unnamed variants on or off. onCreate reads planId and pageType from the intent extras, loads
 * the plan through PlanManager, takes its thankful interaction and calls refreshData, which copies
 * the four arrays and renders one row per script. Each add goes through showAddDialog and then
 * updateFilter, which changes the interaction, redraws one list and saves the plan; onPause saves
 * again if the plan reports changes. In create mode the finish button moves on to
 * InteractionQuestionActivity with the same planId.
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
import com.garrato.af_pub.plans.Interactions.ThankfulInteraction;
import com.garrato.af_pub.plans.PlanDetails;

import app.playback.BaseActivity;

import java.util.Objects;
import java.util.WeakHashMap;

import app.ui.ActivityInsetsHandler;

import app.core3.AppUtils;

public class InteractionThankfulActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    public PlanDetails planDetails;
    /**
     * Taken from the loaded plan in onCreate and may be null; refreshData then does nothing, and
     * the two switches stay at their default of checked.
     */
    public ThankfulInteraction interaction;
    public PlanManager planManager;
    public String planId;
    /**
     * Either "edit" or "create" chooses which layout shows and what the finish button does; any
     * other value, or null, shows neither layout.
     */
    public String pageType;
    public LinearLayout giftNameContainer, likeNameContainer, noGiftNameContainer, noLikeNameContainer;
    /**
     * Each array holds whatever the interaction last returned for that list, and is passed
     * straight to renderItems; a null array renders as an empty list.
     */
    public String[] giftNames, noGiftNames, likeNames, noLikeNames;
    public Switch switchOne, switchTwo;
    public TextView saveButton;
    public RelativeLayout editLayout;
    public LinearLayout createLayout;
    public ScrollView scrollView;
    public LinearLayout listLayout;

    /**
     * Re-reads all four lists from the interaction and redraws their containers, so the screen
     * matches the model after outside changes or the refresh button.
     */
    public final void refreshData() {
        if (interaction != null) {
            giftNames = interaction.getWithAudienceNameGiftScripts();
            noGiftNames = interaction.getWithoutAudienceNameGiftScripts();
            likeNames = interaction.getWithAudienceNameLikeScripts();
            noLikeNames = interaction.getWithoutAudienceNameLikeScripts();
            // When refreshData is called on the main thread, as from onCreate or onClick,
            // runOnUiThread runs the block at once instead of queuing it.
            runOnUiThread(() -> {
                renderItems(giftNameContainer, giftNames, "withNameGift");
                renderItems(noGiftNameContainer, noGiftNames, "withoutNameGift");
                renderItems(likeNameContainer, likeNames, "withNameLike");
                renderItems(noLikeNameContainer, noLikeNames, "withoutNameLike");
            });
        }
    }

    /**
     * changeType picks one of the four lists by exact string match. A null position appends
     * through the matching add method, while a number inserts through the insert method; the
     * returned array replaces the field and only that container is redrawn. For example,
     * ("withNameLike", "hi", null) calls addWithAudienceNameLikeScript("hi") and redraws
     * likeNameContainer.
     */
    public final void updateFilter(String changeType, String changeValue, Integer position) {
        if (changeType.equals("withNameLike")) {
            if (position == null) {
                likeNames = interaction.addWithAudienceNameLikeScript(changeValue);
            } else {
                likeNames = interaction.insertWithAudienceNameLikeScript(position, changeValue);
            }
            renderItems(likeNameContainer, likeNames, changeType);
        } else if (changeType.equals("withoutNameLike")) {
            if (position == null) {
                noLikeNames = interaction.addWithoutAudienceNameLikeScript(changeValue);
            } else {
                noLikeNames = interaction.insertWithoutAudienceNameLikeScript(position, changeValue);
            }
            renderItems(noLikeNameContainer, noLikeNames, changeType);
        } else if (changeType.equals("withNameGift")) {
            if (position == null) {
                giftNames = interaction.addWithAudienceNameGiftScript(changeValue);
            } else {
                giftNames = interaction.insertWithAudienceNameGiftScript(position, changeValue);
            }
            renderItems(giftNameContainer, giftNames, changeType);
        } else if (changeType.equals("withoutNameGift")) {
            if (position == null) {
                noGiftNames = interaction.addWithoutAudienceNameGiftScript(changeValue);
            } else {
                noGiftNames = interaction.insertWithoutAudienceNameGiftScript(position, changeValue);
            }
            renderItems(noGiftNameContainer, noGiftNames, changeType);
        }
        // Runs after every call, even when changeType matched none of the four keys and nothing
        // changed.
        planManager.savePlan(planDetails);
    }

    /** Replaces the script at position in the list of type with the edited text. */
    public final void saveScript(String type, String script, int position) {
        // The int position is boxed to a non-null Integer, so this always takes the insert branch
        // of updateFilter and never the append branch.
        updateFilter(type, script, position);
    }

    /**
     * Shows a dialog with one text field. Confirm passes the field's text, empty text included, to
     * updateFilter with a null position, so the entry is appended to the end of the list.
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
        // The dialog is shown before the prefill and listeners are set; these still apply because
        // they change views that are already inside the shown dialog.
        AlertDialog dialog = builder.create();
        dialog.show();
        // 设置填充的默认文本
        if (dialogType.equals("withNameGift") || dialogType.equals("withNameLike")) {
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
     * Clears the container first, so each call rebuilds the whole list from arr rather than adding
     * to it.
     */
    public final void renderItems(LinearLayout container, String[] arr, String changeType) {
        container.removeAllViews();
        if (arr == null) {
            return;
        }
        for (int i = 0; i < arr.length; i++) {
            String text = arr[i];
            // Each iteration inflates one row from the list-item layout and sets its text to the
            // script.
            LayoutInflater inflater = LayoutInflater.from(this);
            View viewKeyword = inflater.inflate(R.layout.plan_detail_edit_list_item, null);
            ((TextView) viewKeyword.findViewById(R.id.field_plan_detail_edit_list_item_text)).setText(text);
            // The loop index is copied into a final local so each delete lambda captures its own
            // row's index; that index matches the array only until the next render.
            final int pos = i;
            viewKeyword.findViewById(R.id.button_plan_detail_edit_list_item_add).setOnClickListener((view) -> {
                // A row's add button opens the same add dialog as the header button, so the new
                // script is appended to the end of the list, not placed beside this row.
                showAddDialog(changeType);
            });
            viewKeyword.findViewById(R.id.button_plan_detail_edit_list_item_delete).setOnClickListener((view) -> {
                // Deleting is handed to ActionClickListener with the row index, the list type and
                // the container to refresh.
                new ActionClickListener(this, pos, changeType, container, 1).onClick(view);
            });
            container.addView(viewKeyword);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_interaction_thankful);
        View contentView = findViewById(R.id.layout_activity_playback);
        ActivityInsetsHandler insetsHandler = new ActivityInsetsHandler(10);
        ViewCompat.setOnApplyWindowInsetsListener(contentView, insetsHandler);
        // 初始化列表视图
        giftNameContainer = findViewById(R.id.sublist_plan_detail_interaction_thankful_gift_with_name);
        likeNameContainer = findViewById(R.id.sublist_plan_detail_interaction_thankful_like_with_name);
        noGiftNameContainer = findViewById(R.id.sublist_plan_detail_interaction_thankful_gift_without_name);
        noLikeNameContainer = findViewById(R.id.sublist_plan_detail_interaction_thankful_like_without_name);
        saveButton = findViewById(R.id.button_activity_finish);
        // 初始化复选框
        switchOne = findViewById(R.id.switch_plan_detail_interaction_thankful_one);
        switchTwo = findViewById(R.id.switch_plan_detail_interaction_thankful_two);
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
        findViewById(R.id.button_plan_detail_interaction_refresh).setOnClickListener(this);
        findViewById(R.id.button_activity_back).setOnClickListener(this);
        findViewById(R.id.button_plan_detail_interaction_thankful_like_with_name).setOnClickListener(this);
        findViewById(R.id.button_plan_detail_interaction_thankful_like_without_name).setOnClickListener(this);
        findViewById(R.id.button_plan_detail_interaction_thankful_gift_with_name).setOnClickListener(this);
        findViewById(R.id.button_plan_detail_interaction_thankful_gift_without_name).setOnClickListener(this);
        // 获取上一页面传递的数据
        Bundle data = getIntent().getExtras();
        if (data != null) {
            planId = data.getString("planId");
            pageType = data.getString("pageType");
        }
        // 获取计划信息
        planManager = PlanManager.getInstance(this);
        planDetails = planManager.getPlan(planId);
        interaction = planDetails.getInteractionInfo().getThankfulInteraction();
        // 根据不同页面类型进行差异化渲染
        if (Objects.equals(pageType, "edit")) {
            editLayout.setVisibility(View.VISIBLE);
            // In edit mode the finish button is hidden, so the status check and navigation in
            // onClick are reached only in create mode.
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
        refreshData();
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
        if (v.getId() == R.id.button_plan_detail_interaction_refresh) {
            refreshData();
        } else if (v.getId() == R.id.button_plan_detail_interaction_thankful_like_with_name) {
            showAddDialog("withNameLike");
        } else if (v.getId() == R.id.button_plan_detail_interaction_thankful_like_without_name) {
            showAddDialog("withoutNameLike");
        } else if (v.getId() == R.id.button_plan_detail_interaction_thankful_gift_with_name) {
            showAddDialog("withNameGift");
        } else if (v.getId() == R.id.button_plan_detail_interaction_thankful_gift_without_name) {
            showAddDialog("withoutNameGift");
        } else if (v.getId() == R.id.button_activity_back) {
            finish();
        } else if (v.getId() == R.id.button_activity_finish) {
            // If the status is not OK, the user is asked to confirm, and confirming closes
            // the page.
            if (interaction.getInteractionStatus() != PlanInteractionInfo.InteractionStatus.OK) {
                AppUtils.showConfirmDialog(this, "互动不足", "感谢互动尚不完善，确定要保存吗？", "确定", "取消", () -> {
                    // In create mode the chain goes on to the question step, as after a complete save.
                    if (Objects.equals(pageType, "create")) {
                        startActivity(new Intent(this, InteractionQuestionActivity.class).putExtra("planId", planId).putExtra("pageType", "create"));
                    }
                    finish();
                }, null);
            } else {
                // With an OK status and a pageType other than "edit" or "create", the click does
                // nothing.
                if (Objects.equals(pageType, "edit")) {
                    finish();
                } else if (Objects.equals(pageType, "create")) {
                    Intent intent = new Intent(this, InteractionQuestionActivity.class);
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
            interaction.setApplyWithAudienceNameInteraction(isChecked);
        } else if (viewId == R.id.switch_plan_detail_interaction_thankful_two) {
            interaction.setApplyWithoutAudienceNameInteraction(isChecked);
        }
    }
}
