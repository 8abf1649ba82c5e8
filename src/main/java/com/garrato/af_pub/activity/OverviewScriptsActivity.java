/*
 * Lists a plan's script blocks, with a footer that totals the enabled scripts, and lets the user
 * open, reorder, reweight and filter those blocks. onCreate loads the plan from the "planId" extra
 * and builds an empty adapter, an overflow menu popup and a per-block filter popup. onStart and
 * every change call refreshSummary, which reloads the sorted blocks into the adapter and recounts
 * the footer. One onClick handler serves the menu items, the edit-mode toggle, the move buttons,
 * the interval panel and the weight and filter dialogs. Reordering, leaving edit mode and clearing
 * filters save the plan through PlanManager; showFilterPopup opens the filter popup for
 * selectedScripts.
 */
package com.garrato.af_pub.activity;


import androidx.core.content.ContextCompat;
import app.plan.PlanManager;

import androidx.core.view.ViewCompat;

import app.click.ClickCallback;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.playback.BaseActivity;

import app.ui.ActivityInsetsHandler;
import app.ui.ButtonClickHandler;
import app.ui.DelaySeekBarListener;
import app.ui.WeightChangeCallback;
import app.ui.DismissDialogListener;
import app.ui.NegativeButtonListener;
import app.ui.PercentSeekBarListener;
import app.ui.PositiveButtonListener;
import app.ui.ScriptsAdapter;
import app.ui.ScriptsDialogShowListener;
import app.ui.SelectAllChoiceListener;
import ui.TagFilterCallback;

import app.core3.AppUtils;
import app.core3.Logger;

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.AutoQAScripts;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.plans.scripts.ProductDescriptionScripts;

import java.util.Arrays;
import java.util.List;

@SuppressLint("DefaultLocale")
public class OverviewScriptsActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final int defaultMode = 0;

    public TextView summaryText;
    public ScriptsAdapter scriptsAdapter;
    public PlanScriptsInfo scriptsInfo;
    public PlanDetails plan;
    public PlanManager planManager;
    public ImageView menuButton;
    public LinearLayout weightPanel;
    /**
     * While true, list taps do nothing, the menu button is hidden and the done button is shown;
     * the adapter is notified on each switch so it can redraw its rows.
     */
    public boolean editMode = false;
    public TextView editModeText;
    public View menuView;
    public PopupWindow menuPopup;
    public View filterView;
    public PopupWindow filterPopup;
    /**
     * Block that the filter popup's weight and filter actions work on; both actions do nothing
     * while it is null.
     */
    public BasicScripts selectedScripts;

    @Override
    public final void onCreate(Bundle ps0) {
        super.onCreate(ps0);
        setContentView(R.layout.activity_plan_overview_as);

        final View rootView = findViewById(R.id.root_layout);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new ActivityInsetsHandler(16));

        // Without extras the screen logs and calls finish(), leaving plan, planManager and
        // scriptsInfo unset.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String planId = bundle.getString("planId");
            Logger.debug("OverviewScriptsActivity", "onCreate: planId:" + planId);
            this.planManager = PlanManager.getInstance(this);
            this.plan = this.planManager.getPlan(planId);
            this.scriptsInfo = plan.getScriptsInfo();
        } else {
            Logger.debug("OverviewScriptsActivity", "onCreate: no plan id, quit...");
            finish();
        }

        ListView scriptsListView = (ListView) findViewById(R.id.scripts_list_view);
        scriptsListView.setOnItemClickListener(this);
        this.menuButton = (ImageView) findViewById(R.id.menu_button);
        menuButton.setOnClickListener(this);

        this.weightPanel = findViewById(R.id.weight_panel);

        LayoutInflater inflater = LayoutInflater.from(this);

        // The summary view is added as the list footer, so it sits at position getCount() after
        // the adapter rows; onItemClick ignores taps at that position.
        View footer = inflater.inflate(R.layout.item_text_ac, scriptsListView, false);
        this.summaryText = (TextView) footer;
        scriptsListView.addFooterView(summaryText);

        // The adapter starts with no blocks; refreshSummary, called from onStart, fills it with
        // the plan's sorted blocks.
        BasicScripts[] scripts = new BasicScripts[0];
        this.scriptsAdapter = new ScriptsAdapter(this, scripts, plan);
        scriptsListView.setAdapter(scriptsAdapter);

        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        View cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);

        this.editModeText = findViewById(R.id.edit_done_button);
        editModeText.setOnClickListener(this);


        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.menuView = mInflater.inflate(R.layout.view_menu_as, null);

        // The popup is focusable and touchable outside, and has its own background drawable; the
        // filter popup below is set up the same way.
        this.menuPopup = new PopupWindow(menuView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        Drawable drawable = new ColorDrawable(-1);
        menuPopup.setBackgroundDrawable(drawable);
        menuPopup.setElevation(16);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);

        // The three menu entries route back to onClick, which dismisses the popup before acting.
        View customInsize = menuView.findViewById(R.id.change_cus_interface);
        customInsize.setOnClickListener(this);
        View editScripts = menuView.findViewById(R.id.edit_scripts);
        editScripts.setOnClickListener(this);
        View changeWeights = menuView.findViewById(R.id.change_script_weights);
        changeWeights.setOnClickListener(this);

        LayoutInflater filterInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The second popup holds the weight, filter and delete actions for selectedScripts and is
        // opened through showFilterPopup.
        this.filterView = filterInflater.inflate(R.layout.view_filter_as, null);

        this.filterPopup = new PopupWindow(filterView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        Drawable filterDrawable = new ColorDrawable(-1);
        filterPopup.setBackgroundDrawable(filterDrawable);
        filterPopup.setElevation(16);
        filterPopup.setOutsideTouchable(true);
        filterPopup.setFocusable(true);

        View modifyButton = filterView.findViewById(R.id.change_weight);
        modifyButton.setOnClickListener(this);
        View filterButton = filterView.findViewById(R.id.filter_scripts);
        filterButton.setOnClickListener(this);
    }

    /**
     * 打开对应类型的话术编辑页面
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int ps, long id) {
        // Taps are ignored in edit mode and on the footer row, and auto-QA blocks never open an
        // editor from here.
        if (editMode) return;
        if (ps >= scriptsAdapter.getCount()) return;
        BasicScripts scripts;
        Object obj = scriptsAdapter.getItem(ps);
        scripts = (BasicScripts) obj;
        if (scripts instanceof AutoQAScripts) {
            return;
        }

        int type = scripts.getType();
        String scriptsTypeName = scripts.getName();

        Class<?> destClazz;
        // Block types 1 to 4 and 999 each map to one editor screen; any other type shows a toast
        // and opens nothing.
        switch (type) {
            case 1:
                destClazz = ScriptsTransitionActivity.class;
                break;
            case 2:
                destClazz = ScriptsProductDescActivity.class;
                break;
            case 3:
                destClazz = ScriptsPromotionActivity.class;
                break;
            case 4:
                destClazz = ScriptsAfterSaleActivity.class;
                break;
            case 999:
                destClazz = ScriptsCustomizeActivity.class;
                break;
            default:
                Toast.makeText(this, "暂不支持的话术类型", Toast.LENGTH_SHORT).show();
                return;
        }

        Intent intent = new Intent(this, destClazz);
        intent.putExtra("planId", plan.getId());
        intent.putExtra("pageType", "edit");
        intent.putExtra("type", type);
        // Only type 999 blocks also send their display name as "scriptsTypeName".
        if (type == 999) {
            intent.putExtra("scriptsTypeName", scriptsTypeName);
        }
        startActivity(intent);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs on every return to the screen, so changes made in an editor show up in the list and
        // the footer.
        refreshSummary();
    }

    /**
     * Reorders by swapping the order values of a block and its neighbour, then rebuilds the list
     * from getSortedBlocks. Moves past either end are ignored, and so are moves of an auto-QA
     * block or onto one, so auto-QA blocks never change place.
     */
    public final void moveScript(int position, boolean isMoveUp) {
        BasicScripts[] scripts = scriptsInfo.getSortedBlocks();
        BasicScripts s = scripts[position];
        if (s instanceof AutoQAScripts) {
            return;
        }

        int next;
        if (isMoveUp) {
            next = position - 1;
            if (next < 0) {
                return;
            }
            if (scripts[next] instanceof AutoQAScripts) {
                return;
            }
        } else {
            next = position + 1;
            if (next >= scripts.length) {
                return;
            }
            if (scripts[next] instanceof AutoQAScripts) {
                return;
            }
        }

        // If the block at position 2 has order 3 and the one above has order 2, moving up gives
        // them 2 and 3, and the next sort swaps their rows.
        int order = s.getOrder();
        s.setOrder(scripts[next].getOrder());
        scripts[next].setOrder(order);
        // The list is refreshed before the plan is saved, so the new order is on screen even
        // before storage is written.
        refreshSummary();

        planManager.savePlan(plan);
    }

    public final void dismissMenuPopup() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_button) {
            finish();
        } else if (id == R.id.menu_button) {
            // Any open menu is closed first, so the check that follows always reopens it, anchored
            // under the menu button.
            dismissMenuPopup();

            if (menuPopup != null && !menuPopup.isShowing()) {
                // The content view is measured with unspecified sizes so the wrap-content popup
                // gets its natural size before showAsDropDown places it.
                menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                menuPopup.showAsDropDown(v, 0, 0);
            }
        } else if (id == R.id.change_script_weights) {
            dismissMenuPopup();

            weightPanel.setVisibility(View.VISIBLE);

            final View weightAdJust = findViewById(R.id.weight_panel);
            SeekBar slider = weightAdJust.findViewById(R.id.weight_slider);
            TextView valueView = weightAdJust.findViewById(R.id.interval_value_text);

            // The panel shows the block interval from scriptsInfo, both as the slider position and
            // as a "<n> 秒" label.
            int value = scriptsInfo.getBlocksInterval();
            String tips = String.format("%d 秒", value);
            int color = ContextCompat.getColor(this, R.color.color_ok);
            // Only the number is coloured: the last two characters are the space and the unit, so
            // for "30 秒" (length 4) the span covers indices 0 to 2.
            int end = tips.length() - 2;
            CharSequence desc = AppUtils.createColoredSpan(color, 0, end, tips);

            // The starting progress is set before the listener is attached, so
            // DelaySeekBarListener does not receive this first value.
            slider.setProgress(value);
            valueView.setText(desc);

            Handler handle = new Handler(Looper.getMainLooper());
            slider.setOnSeekBarChangeListener(new DelaySeekBarListener(this, valueView, handle));
        } else if (id == R.id.cancel_button) {
            weightPanel.setVisibility(View.GONE);
        } else if (id == R.id.change_cus_interface) {
            dismissMenuPopup();
            LayoutInflater inflater = getLayoutInflater();
            // The rename dialog hands its edit field and the dialog itself to ButtonClickHandler
            // for the OK button; cancel only dismisses it.
            View dialogView = inflater.inflate(R.layout.dialog_edit_scripts_name_ac, null);
            EditText dialogEdit = (EditText) dialogView.findViewById(R.id.scripts_name_edit);
            TextView dialogOk = (TextView) dialogView.findViewById(R.id.dialog_ok_button);
            TextView dialogCancel = (TextView) dialogView.findViewById(R.id.dialog_cancel_button);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            dialogOk.setOnClickListener(new ButtonClickHandler(this, dialogEdit, dialog, 10));
            dialogCancel.setOnClickListener(new DismissDialogListener(dialog, 5));
            dialog.show();
        } else if (id == R.id.edit_scripts) {
            // Entering edit mode hides the menu button and shows the done button; the plan is
            // saved only when edit mode is left.
            menuButton.setVisibility(View.GONE);
            dismissMenuPopup();
            editMode = true;
            editModeText.setVisibility(View.VISIBLE);
            scriptsAdapter.notifyDataSetChanged();
        } else if (id == R.id.edit_done_button) {
            menuButton.setVisibility(View.VISIBLE);
            editMode = false;
            editModeText.setVisibility(View.GONE);
            scriptsAdapter.notifyDataSetChanged();
            planManager.savePlan(plan);
        } else if (id == R.id.move_up_button) {
            // The move buttons carry their list position as the view tag, and that position
            // indexes the same getSortedBlocks array used by moveScript.
            int position = (int) v.getTag();
            moveScript(position, true);
        } else if (id == R.id.move_down_button) {
            int position = (int) v.getTag();
            moveScript(position, false);
        } else if (id == R.id.change_weight) {
            if (filterPopup != null && filterPopup.isShowing()) {
                filterPopup.dismiss();
            }

            // The weight dialog needs a selected block; nothing happens when there is none.
            if (selectedScripts != null) {
                int type = selectedScripts.getType();
                // Type 999 blocks get a slider range of 0 to 300; all other types get 0 to 100.
                int max = (type == 999) ? 300 : 100;
                float weightPercent = selectedScripts.getWeight();
                WeightChangeCallback listener = new WeightChangeCallback(this, selectedScripts, 12);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("设置话术权重");
                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogView = inflater.inflate(R.layout.dialog_change_weight_as, null);
                if (!TextUtils.isEmpty("")) {
                    TextView minTitle = dialogView.findViewById(R.id.min_title_text);
                    minTitle.setText((CharSequence) "");
                }

                if (!TextUtils.isEmpty("")) {
                    TextView maxTitle = dialogView.findViewById(R.id.max_title_text);
                    maxTitle.setText((CharSequence) "");
                }

                TextView weightValueText = (TextView) dialogView.findViewById(R.id.weight_value_text);
                SeekBar weightSlider = (SeekBar) dialogView.findViewById(R.id.weight_adjust_seek_bar);
                weightSlider.setMax(max);
                // The stored weight is a fraction shown as a percentage: a weight of 0.75 gives
                // progress 75 and the label "75%".
                float progress = weightPercent * 100;
                weightSlider.setProgress((int) progress);
                String content = String.format("%.0f%%", progress);
                weightValueText.setText(content);
                // PercentSeekBarListener is told the same max, so the label follows the slider
                // within that range.
                weightSlider.setOnSeekBarChangeListener(new PercentSeekBarListener(weightValueText, max));

                builder.setView(dialogView);
                // Save passes the slider to PositiveButtonListener, and both buttons share one
                // WeightChangeCallback bound to the selected block.
                builder.setPositiveButton("保存", new PositiveButtonListener(weightSlider, 0, listener));
                builder.setNegativeButton("取消", new NegativeButtonListener(0, listener));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else if (id == R.id.filter_scripts) {
            if (filterPopup != null && filterPopup.isShowing()) {
                filterPopup.dismiss();
            }

            BasicScripts scripts = selectedScripts;
            if (scripts != null) {
                // Auto-QA blocks cannot be filtered, so only a toast is shown for them.
                if (scripts instanceof AutoQAScripts) {
                    Toast.makeText(this, "自动问答话术不支持筛选", Toast.LENGTH_SHORT).show();
                } else {
                    boolean isProductDesc = scripts instanceof ProductDescriptionScripts;
                    String[] tags = scripts.getAvailableTags();
                    // A block counts as having no tags when getAvailableTags is null, empty, or
                    // holds only the single "无标签  " placeholder entry.
                    if (tags != null && tags.length != 0 && (tags.length != 1 || !"无标签  ".equals(tags[0]))) {
                        // 第一项为“全部”，其后为话术的各个标签
                        int count = tags.length + 1;
                        String[] items = new String[count];
                        items[0] = "全部";
                        System.arraycopy(tags, 0, items, 1, tags.length);
                        // checked lines up with items: tags {A, B} with activated {A} give items
                        // [全部, A, B] and checked [false, true, false].
                        boolean[] checked = new boolean[count];
                        String[] selectedTags = scripts.getActivatedTags();
                        if (selectedTags != null) {
                            List<String> selectedList = Arrays.asList(selectedTags);
                            for (int i = 1; i < count; i++) {
                                if (selectedList.contains(items[i])) {
                                    checked[i] = true;
                                }
                            }
                            // The "全部" entry starts checked only when every tag is active; an
                            // empty tag list cannot reach this point.
                            boolean allChecked = true;
                            for (int i = 1; i < count; i++) {
                                if (!checked[i]) {
                                    allChecked = false;
                                    break;
                                }
                            }
                            checked[0] = allChecked;
                        } else {
                            // 未设置筛选时视为全部选中
                            Arrays.fill(checked, true);
                        }

                        String title = getString(isProductDesc ? R.string.filter_products_title : R.string.filter_tags_title);
                        TagFilterCallback filterCallback = new TagFilterCallback(this, checked, scripts, items);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MultiChoiceDialog);
                        builder.setTitle(title);
                        // SelectAllChoiceListener and ScriptsDialogShowListener both get the same
                        // checked array. The buttons have no listener here; the show listener
                        // receives the TagFilterCallback along with the dialog.
                        builder.setMultiChoiceItems(items, checked, new SelectAllChoiceListener(checked));
                        builder.setPositiveButton("确定", null);
                        builder.setNegativeButton("取消", null);
                        AlertDialog dialog = builder.create();
                        dialog.setOnShowListener(new ScriptsDialogShowListener(this, dialog, checked, filterCallback));
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.dialog_background)));
                        }
                        dialog.show();
                    } else {
                        Toast.makeText(this,
                                isProductDesc
                                        ? "找不到任何商品，无法进行编辑，恢复讲解商品为全部商品"
                                        : "此话术组不包含任何标签，无法进行筛选",
                                Toast.LENGTH_SHORT).show();
                        // When nothing can be filtered, any existing filter is removed and the
                        // plan saved, so the block goes back to using all of its content.
                        if (scripts.getActivatedTags() != null) {
                            scripts.setActivatedTags(null);
                            planManager.savePlan(plan);
                        }
                        refreshSummary();
                    }
                }
            }
        }
    }

    /**
     * Static helper that opens the filter popup under the given view, unless it is already open;
     * it reads selectedScripts at the moment of the call.
     */
    public static void showFilterPopup(OverviewScriptsActivity activity, View view) {
        if (activity.filterPopup != null && !activity.filterPopup.isShowing()) {
            // The delete entry is shown only when a type 999 block is selected; its ClickCallback
            // gets a fresh listener every time the popup opens.
            boolean visible = activity.selectedScripts != null && activity.selectedScripts.getType() == 999;

            TextView deleteButton = (TextView) activity.filterView.findViewById(R.id.delete_script_block);
            deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);

            deleteButton.setOnClickListener(new ClickCallback(10, activity));

            activity.filterView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            activity.filterPopup.showAsDropDown(view, 0, 0);
        }
    }

    // 刷新总结内容
    public final void refreshSummary() {
        // Reloads the sorted blocks into the adapter and then recomputes the footer totals from
        // scriptsInfo and the auto-QA block.
        BasicScripts[] scripts = scriptsInfo.getSortedBlocks();
        this.scriptsAdapter.setData(scripts, plan);
        this.scriptsAdapter.notifyDataSetChanged();

        int statistic = 0;
        int length = 0;

        // A null or empty name list adds nothing; otherwise each entry counts as one script, and
        // AppUtils.totalLength gives the character total.
        String[] contents = scriptsInfo.collectScriptNames();
        int contentsLen = contents == null ? 0 : contents.length;
        if (contentsLen != 0) {
            statistic += contentsLen;
            length += AppUtils.totalLength(contents);
        }

        // The auto-QA block is taken from the last adapter row, so this relies on getSortedBlocks
        // always putting it at the end.
        AutoQAScripts autoQAScripts = (AutoQAScripts) this.scriptsAdapter.getItem(this.scriptsAdapter.getCount() - 1);
        // Auto-QA scripts count only when the block's weight is above zero and it has at least one
        // script; its built QA texts add to the length.
        if (autoQAScripts != null && autoQAScripts.getWeight() > 0.0F) {
            int autoQACnt = autoQAScripts.getScriptCount();
            if (autoQACnt > 0) {
                statistic += autoQACnt;
                contents = autoQAScripts.buildQaTexts();
                length += AppUtils.totalLength(contents);
            }
        }

        Object[] param = new Object[]{statistic, length};
        // With 12 named scripts totalling 340 characters and 3 auto-QA scripts totalling 60, the
        // footer reports 15 scripts and 400 characters.
        String summary = String.format("当前启用话术共%d条，共%s字\n", param);
        summaryText.setText(summary);
    }

    /**
     * Returns a resolved colour value rather than a resource id: OK, WARN and ERROR map to their
     * own colours and any other status to color_default.
     */
    public final int statusColor(PlanScriptsInfo.ScriptsStatus status) {
        int colorRes;

        switch (status) {
            case OK:
                colorRes = R.color.color_ok;
                break;
            case WARN:
                colorRes = R.color.color_warn;
                break;
            case ERROR:
                colorRes = R.color.color_error;
                break;
            default:
                colorRes = R.color.color_default;
        }

        return getColor(colorRes);
    }
}
