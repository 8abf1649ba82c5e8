/*
 * Edits the plan's word-replacement rules, each a ManyToOneStringPair that maps several words to
 * one target word. onCreate loads the plan's replacements into a ReplaceWordAdapter.
 * showWordDialog opens a form with one target input and a growing set of word inputs, and its save
 * button gets a DialogClickListener that holds those inputs, the dialog and the row position.
 * saveWordReplacement builds the pair, replaces or appends it in QuestionInteraction, saves the
 * plan and refreshes the list. A position of -1 means a new entry throughout.
 */
package com.garrato.af_pub.activity;

import com.garrato.af_pub.R;

import app.plan.PlanManager;

import app.core.DialogBuilder;

import androidx.core.view.ViewCompat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrato.af_pub.plans.Interactions.QuestionInteraction;
import com.garrato.af_pub.plans.PlanDetails;

import app.playback.DialogParams;
import androidx.appcompat.app.AlertDialog;
import app.playback.BaseActivity;

import java.util.Objects;

import app.ui.ActivityInsetsHandler;
import app.ui.DismissDialogListener;
import app.ui.DialogClickListener;
import app.ui.RemoveItemClickListener;
import app.ui.MultiActionClickListener;

import app.settings.ReplaceWordAdapter;

import app.core3.Logger;

public class ReplaceQASensitiveWord extends BaseActivity implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;
    // UI Components
    public ListView listView;
    
    // Data
    public ReplaceWordAdapter adapter;
    /**
     * Mirrors the array the adapter shows; saveWordReplacement reassigns it and hands it to the
     * adapter together.
     */
    public QuestionInteraction.ManyToOneStringPair[] replacements;
    public String planId;
    public PlanManager planManager;
    public PlanDetails planDetails;
    public QuestionInteraction questionInteraction;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace_word);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header_layout),
                new ActivityInsetsHandler(20));
        listView = findViewById(R.id.list_view);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.add_word_btn).setOnClickListener(this);

        planId = getIntent().getStringExtra("planId");
        Logger.debug("InteractionQuestionActivity", "onCreate: planId:" + planId);
        planManager = PlanManager.getInstance(this);
        planDetails = planManager.getPlan(planId);
        questionInteraction = planDetails.getInteractionInfo().getQuestionInteraction();
        replacements = questionInteraction.getWordReplacements();

        // 安全地处理空数据
        if (replacements == null) {
            replacements = new QuestionInteraction.ManyToOneStringPair[0];
        }

        adapter = new ReplaceWordAdapter(this, replacements, planId);
        listView.setEmptyView(findViewById(R.id.empty_view));
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) { // 返回按钮
            finish();
        } else if (id == R.id.add_word_btn) {
            // Passing null with -1 opens the form in add mode, and the -1 later tells
            // saveWordReplacement to append rather than replace.
            showWordDialog(null, -1); // 添加新词
        }
    }

    /**
     * 显示替换词设置弹窗
     */
    public final void showWordDialog(QuestionInteraction.ManyToOneStringPair replacement, int position) {
        // With a non-null replacement the form is prefilled for editing the entry at position;
        // with null it starts blank.
        DialogBuilder builder = new DialogBuilder(this);
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_word_setting, null);
        builder.setCustomView(customView);
        DialogParams params = (DialogParams) builder.data;
        // The flag is set on the builder's parameters before createDialog builds the dialog from
        // them.
        params.cancelable = false;

        // 初始化 UI 组件
        LinearLayout containerLayout = customView.findViewById(R.id.word_container_layout);
        ImageView addButton = customView.findViewById(R.id.add_input_btn);
        EditText targetInput = customView.findViewById(R.id.target_input);
        TextView saveButton = customView.findViewById(R.id.save_btn);
        TextView cancelButton = customView.findViewById(R.id.cancel_btn);

        // 填充初始数据
        if (replacement != null) {
            // 编辑模式
            targetInput.setText(replacement.one);
            String[] wordArray = replacement.many;
            // An entry with no words still gets one blank input, so the form always has at least
            // one row; an entry with three words gets three prefilled rows.
            if (wordArray.length == 0) {
                addWordView(containerLayout);
            } else {
                for (String word : wordArray) {
                    View view = addWordView(containerLayout);
                    EditText editText = view.findViewById(R.id.word_input);
                    editText.setText(word);
                }
            }
        } else {
            // 新增模式
            addWordView(containerLayout);
        }

        // The dialog has to exist before the listeners are bound, because the save and cancel
        // listeners are given this instance.
        AlertDialog dialog = builder.createDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.shape_bg_r12_white);
        }

        // 事件绑定
        addButton.setOnClickListener(new MultiActionClickListener(this, 6, containerLayout));
        saveButton.setOnClickListener(
                new DialogClickListener(this, targetInput, containerLayout, dialog, position, 4));
        cancelButton.setOnClickListener(new DismissDialogListener(dialog, 3));

        dialog.show();

        // 设置弹窗大小
        int screenWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        int screenHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.6);
        Objects.requireNonNull(dialog.getWindow()).setLayout(screenWidth, screenHeight);
    }

    /**
     * 添加单侧的添加输入框
     * */
    public final View addWordView(LinearLayout containerLayout) {
        // The row is inflated against the container so it gets its layout params, but it is not
        // attached yet; it is added explicitly below and returned so the caller can prefill it.
        View view = LayoutInflater.from(this).inflate(R.layout.item_word_input, containerLayout, false);
        EditText editText = view.findViewById(R.id.word_input);
        editText.setHint("请输入替换词");
        ImageView removeButton = view.findViewById(R.id.remove_btn);
        removeButton.setOnClickListener(new RemoveItemClickListener(containerLayout, 2));
        containerLayout.addView(view);
        return view;
    }

    /**
     * 保存表单数据
     * */
    public final void saveWordReplacement(String[] newWordList, String targetWord, int position) {
        // newWordList becomes the "many" side and targetWord the single "one" side of the pair.
        QuestionInteraction.ManyToOneStringPair newReplacement = new QuestionInteraction.ManyToOneStringPair(newWordList, targetWord);

        // For an edit, the old entry is removed and the new one is inserted at the same index, so
        // list order holds. Editing entry 2 of 5 leaves it at index 2. The array returned by the
        // insert becomes the new list.
        if (position != -1) {
            questionInteraction.removeWordReplacement(position);
            replacements = questionInteraction.insertWordReplacement(newReplacement, position);
        } else {
            replacements = questionInteraction.addWordReplacement(newReplacement);
        }

        // The plan is saved before the list refreshes, so what is shown matches what is stored.
        planManager.savePlan(planDetails);
        // 更新列表
        adapter.words = replacements;
        adapter.notifyDataSetChanged();
    }
}
