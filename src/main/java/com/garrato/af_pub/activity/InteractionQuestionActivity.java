/*
 * Edits the question-and-answer part of a plan: a list of QA pairs, each several questions with
 * one answer, plus two switches stored on the QuestionInteraction. onCreate wires the views and
 * loads the plan and its voice-based audio helpers; onStart, which runs again each time the screen
 * returns to view, sets the mode layout, syncs the switches and rebuilds the list adapter from the
 * model. Pairs arrive from the editor dialog through saveQaPair or as JSON from reference screens
 * through onActivityResult, and both paths save the plan. onPause saves again when the plan
 * reports changes, and in create mode saving moves on to InteractionMessageActivity.
 */
package com.garrato.af_pub.activity;

import app.plan.PlanManager;

import app.core.AudioScriptRenderer;

import app.core.DialogBuilder;

import androidx.core.view.ViewCompat;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.playback.DialogParams;
import androidx.appcompat.app.AlertDialog;
import app.playback.BaseActivity;

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.plans.Interactions.QuestionInteraction;
import com.garrato.af_pub.plans.PlanDetails;

import app.ui.ActivityInsetsHandler;
import app.ui.DismissDialogListener;
import app.ui.InteractionDismissListener;
import app.ui.DialogClickListener;
import app.ui.RemoveItemClickListener;
import app.ui.DelayedTextWatcher;
import app.ui.MultiActionClickListener;
import app.ui.ActionClickListener2;
import app.ui.ViewActionHandler;

import app.settings.InteractionQaAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.audio.rewrite.AudioScriptHelper;
import app.core3.AppUtils;
import app.core3.Logger;

import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

import app.listener.ClickListener;

@SuppressLint("UseSwitchCompatOrMaterialCode")
public class InteractionQuestionActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public TextView saveButton;
    public ListView qaList;
    public RelativeLayout editLayout;
    public LinearLayout createLayout;
    public TextView createTip;
    /**
     * Cleared in onDestroy so nothing posted to it runs after the activity is gone.
     */
    public final Handler handler = new Handler();
    public PlanDetails planDetails;
    public PlanManager planManager;
    public QuestionInteraction questionInteraction;
    public QuestionInteraction.QAPair[] qaPairs;
    public InteractionQaAdapter qaAdapter;
    public String planId;
    public String pageType;
    public Switch firstSwitch;
    public Switch secondSwitch;
    public String platformId;
    public static final int DEFAULT_INDEX = 0;
    /**
     * Built for the plan's voice id; showQaDialog asks it whether an answer's audio file exists,
     * and onDestroy releases its player.
     */
    public AudioScriptHelper resourceHelper;
    public AudioScriptRenderer speechTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction_question);
        View topLayout = findViewById(R.id.top_layout);
        ActivityInsetsHandler insetsHandler = new ActivityInsetsHandler(9);
        ViewCompat.setOnApplyWindowInsetsListener(topLayout, insetsHandler);
        qaList = findViewById(R.id.listview);
        saveButton = findViewById(R.id.save);
        editLayout = findViewById(R.id.edit_layout);
        createLayout = findViewById(R.id.create_layout);
        createTip = findViewById(R.id.arm_interaction_question_choose_tip);

        firstSwitch = findViewById(R.id.arm_interaction_question_zero_yes);
        // Both switches default to on. Their listeners are attached further down, so these
        // defaults are not written here; onStart writes them in create mode.
        firstSwitch.setChecked(true);
        secondSwitch = findViewById(R.id.arm_interaction_question_first_yes);
        secondSwitch.setChecked(true);
        findViewById(R.id.arm_interaction_question_add).setOnClickListener(this);
        findViewById(R.id.arm_interaction_question_references).setOnClickListener(this);
        findViewById(R.id.arm_interaction_question_mask).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Listeners are attached only after the defaults, so the setChecked calls above never
        // reach the model.
        firstSwitch.setOnCheckedChangeListener(this);
        secondSwitch.setOnCheckedChangeListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        //创建进度条
        ProgressDialog progressDialog = new ProgressDialog(this, R.style.ProgressDialogStyle);
        progressDialog.setMessage("正在生成语音...");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        Intent intent = this.getIntent();
        planId = intent.getStringExtra("planId");
        pageType = intent.getStringExtra("pageType");
        Logger.debug("InteractionQuestionActivity", "onCreate: planId:" + planId);
        planManager=PlanManager.getInstance(this);
        planDetails = planManager.getPlan(planId);
        // This is the object held inside planDetails; switch changes and pair edits go straight
        // into it, which is what savePlan(planDetails) writes.
        questionInteraction = planDetails.getInteractionInfo().getQuestionInteraction();
        platformId = planDetails.getPlatformID();
        resourceHelper = new AudioScriptHelper(this, planDetails.getVoiceId());
        // The renderer is given the same helper, so both work with the plan's voice id.
        speechTask = new AudioScriptRenderer(this, resourceHelper);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops the renderer, shuts down its executor without waiting and clears pending messages
        // on its handler, so queued work cannot reach the destroyed activity; the activity's own
        // handler and the helper's player are released afterwards.
        if (speechTask != null) {
            // 释放资源
            speechTask.stop(null);
            ExecutorService executor = (ExecutorService) speechTask.executor;
            if (executor != null) {
                executor.shutdownNow();
            }
            ((Handler) speechTask.payload).removeCallbacksAndMessages(null);
        }
        handler.removeCallbacksAndMessages(null);
        resourceHelper.releasePlayer();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Edit mode copies the stored values onto the switches; the listeners are already
        // attached, so a change fires onCheckedChanged, which only writes back the value just
        // read.
        if (Objects.equals(pageType, "edit")) {
            editLayout.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
            if (questionInteraction != null) {
                firstSwitch.setChecked(questionInteraction.isApplyWithAudienceNameInteraction());
                secondSwitch.setChecked(questionInteraction.isAutoQAActivated());
            }
        } else if (Objects.equals(pageType, "create")) {
            createLayout.setVisibility(View.VISIBLE);
            createTip.setVisibility(View.VISIBLE);
            // Create mode works the other way, writing the switches' current state (on/on by
            // default) into the model, and repeats this on every onStart.
            questionInteraction.setApplyWithAudienceNameInteraction(firstSwitch.isChecked());
            questionInteraction.setAutoQAActivated(secondSwitch.isChecked());
        }


        // Null becomes an empty array so the adapter always has data; the adapter is rebuilt on
        // each onStart, which picks up changes made while another screen was open.
        qaPairs = questionInteraction.getQAPairs();
        if (qaPairs == null) {
            qaPairs = new QuestionInteraction.QAPair[0];
        }

        qaAdapter =new InteractionQaAdapter(this, qaPairs,planId);
        qaList.setEmptyView(findViewById(R.id.oad_empty));
        qaList.setAdapter(qaAdapter);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Saves only a plan flagged as modified, so an unchanged plan is not rewritten on every
        // pause.
        if (planDetails.isModified()) {
            planManager.savePlan(planDetails);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is used by both ReferenceQaActivity and ReplaceQASensitiveWord, so an OK
        // result with data from either goes through the same qa_data parsing.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // 获取从参考问答列表返回的数据
            if (data != null) {
                String qaDataJson = data.getStringExtra("qa_data");
                try {
                    // Expected shape is an array of objects such as
                    // {"question":["q1","q2"],"answer":"a"}, which becomes one pair with two
                    // questions and the answer "a". A missing key or wrong type throws
                    // JSONException; pairs added before the bad entry stay in questionInteraction,
                    // and the list is not refreshed here.
                    JSONArray qaArray = new JSONArray(qaDataJson);
                    for(int i=0;i<qaArray.length();i++){
                        JSONObject qaObj = qaArray.getJSONObject(i);
                        JSONArray questions = qaObj.getJSONArray("question");
                        String[] questionArray = new String[questions.length()];
                        for (int j = 0; j < questions.length(); j++) {
                            questionArray[j] = questions.getString(j);
                        }
                        String answer = qaObj.getString("answer");
                        QuestionInteraction.QAPair qaPair = new QuestionInteraction.QAPair(questionArray, answer);
                        questionInteraction.addQAPair(qaPair);

                    }
                    if(planDetails.isModified()){
                        planManager.savePlan(planDetails);
                    }
                    // The adapter is pointed at the model's new array, since addQAPair produces a
                    // new array rather than growing the one the adapter holds.
                    qaPairs=questionInteraction.getQAPairs();
                    qaAdapter.pairs = qaPairs;
                    qaAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Toast.makeText(InteractionQuestionActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.arm_interaction_question_add) {
            // null and -1 open an empty editor for a new pair.
            showQaDialog(null, -1);
        } else if (v.getId() == R.id.save) {
            // An incomplete question interaction only warns; the confirm choice is handled by the
            // ClickListener given this activity. Back, below, closes without saving here, while
            // onPause still saves a modified plan.
            PlanInteractionInfo.InteractionStatus status = questionInteraction.getInteractionStatus();
            if (status != PlanInteractionInfo.InteractionStatus.OK) {
                AppUtils.showConfirmDialog(this,
                        "互动不足",
                        "问答互动尚不完善，确定要保存吗？",
                        "确定",
                        "取消",
                        new ClickListener(13,this),
                        null);
            } else {
                navigateAfterSave();
            }
        } else if (v.getId() == R.id.arm_interaction_question_references) {
            // 从参考中获取问答
            Intent intent = new Intent(this, ReferenceQaActivity.class);
            intent.putExtra("planId", planId);
            intent.putExtra("platformId", platformId);
            startActivityForResult(intent, 0);
        } else if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.arm_interaction_question_mask) {
            Logger.debug("InteractionQuestionActivity",
                    "onClick: 点击了设置敏感词替换");
            Intent intent = new Intent(this, ReplaceQASensitiveWord.class);
            intent.putExtra("planId", planId);
            intent.putExtra("platformId", platformId);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Create mode continues the setup sequence with the message step for the same plan and closes
     * this screen; edit mode just closes, and any other pageType does nothing.
     */
    public final void navigateAfterSave() {
        if ("edit".equals(pageType)) {
            finish();
        } else if ("create".equals(pageType)) {
            Intent intent = new Intent(this, InteractionMessageActivity.class);
            intent.putExtra("planId", planId);
            intent.putExtra("pageType", "create");
            startActivity(intent);
            finish();
        }
    }

    /**
     * Replaces the pair at index, or appends when index is -1, then always saves and points the
     * adapter at the returned array. Replacing removes and then inserts at the same slot: with [A,
     * B, C] and index 1, removal leaves [A, C] and insertion gives [A, new, C], so index has to be
     * a valid position.
     */
    public final void saveQaPair(String[] question, String answer, int index) {
        QuestionInteraction.QAPair qaPair = new QuestionInteraction.QAPair(question, answer);
        if (index != -1) {
            questionInteraction.removeQAPair(index);
            qaPairs = questionInteraction.insertQAPair(qaPair, index);
        } else {
            qaPairs = questionInteraction.addQAPair(qaPair);
        }
        planManager.savePlan(planDetails);
        qaAdapter.pairs = qaPairs;
        qaAdapter.notifyDataSetChanged();
    }

    /**
     * The row is inflated with attachToRoot false so it takes the container's layout params, then
     * added by hand; its delete button gets a RemoveItemClickListener over the same container.
     * Returning the row lets callers fill in its question text.
     */
    public final View addQaItemView(LinearLayout container) {
        View qaItem = LayoutInflater.from(this).inflate(R.layout.item_qa_edit, container, false);
        ImageView deleteButton = qaItem.findViewById(R.id.eqe_delete_question);
        deleteButton.setOnClickListener(new RemoveItemClickListener(container,DEFAULT_INDEX));
        container.addView(qaItem);
        return qaItem;
    }

    /**
     * Builds the QA editor for qaPair at index, or for a new pair when qaPair is null and index is
     * -1. Question rows go into questionContainer, one per existing question or a single blank
     * one, and the answer preview shows only for a non-empty answer.
     */
    public final void showQaDialog(QuestionInteraction.QAPair qaPair, int index) {
        DialogBuilder builder = new DialogBuilder(this);
        View qaEditorView = LayoutInflater.from(this).inflate(R.layout.dialog_qa_editor, null);

        //控制dialog布局的属性
        builder.setCustomView(qaEditorView);
        DialogParams s= (DialogParams) builder.data;
        s.cancelable=false;

        LinearLayout questionContainer = qaEditorView.findViewById(R.id.qec_question_list);
        ImageView addButton = qaEditorView.findViewById(R.id.qec_add_question);
        EditText answerEdit = qaEditorView.findViewById(R.id.qec_editable_answer);
        TextView saveButton = qaEditorView.findViewById(R.id.save);
        TextView cancelButton = qaEditorView.findViewById(R.id.cancel);
        LinearLayout answerDisplayContainer = qaEditorView.findViewById(R.id.qec_answer_display_layout);
        //把answer_display_item_layout布局加载到answerDisplayContainer中
        View answerDisplayView = LayoutInflater.from(this).inflate(R.layout.answer_display_item_layout, null);
        answerDisplayContainer.addView(answerDisplayView);
        // 通过引用获取answerDisplayView里面的控件
        ImageView voiceImage = answerDisplayView.findViewById(R.id.adil_image);
        ImageView addReviewBtn = answerDisplayView.findViewById(R.id.adil_review_add);
        TextView answerDisplayText = answerDisplayView.findViewById(R.id.adil_text);


        if (qaPair != null) {
            // 初始化回答内容
            String answerText = qaPair.answer;
            answerEdit.setText(answerText);
            if (TextUtils.isEmpty(answerText)) {
                answerDisplayContainer.setVisibility(View.GONE);
            } else {
                answerDisplayContainer.setVisibility(View.VISIBLE);
                answerDisplayText.setText(answerText);
                boolean isAudioExist = resourceHelper.getAudioFile(answerText, true).exists();
                // The preview text is black when the helper already holds an audio file for this
                // answer and grey when it does not.
                answerDisplayText.setTextColor(isAudioExist ? 0xFF000000 : 0xFF888888);
            }
            // 当QA对中没有问题时，提供一个空项
            if (qaPair.questions.length == 0) {
                addQaItemView(questionContainer);
            } else {
                for (String question : qaPair.questions) {
                    View qaItem = addQaItemView(questionContainer);
                    EditText questionEdit = qaItem.findViewById(R.id.eqe_editable_question);
                    questionEdit.setText(question);
                }
            }
        } else {
            //没有提供qaPair时，需要初始化一个问题输入框
            addQaItemView(questionContainer);
            answerDisplayContainer.setVisibility(View.GONE);
        }

        AlertDialog dialog = builder.createDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_dialog_memu);
        }
        // The dismiss listener, the add-question, voice and review buttons, and the answer watcher
        // are all listener objects handed this activity and the views they act on.
        dialog.setOnDismissListener(new InteractionDismissListener(this));
        addButton.setOnClickListener(new MultiActionClickListener(this,3,questionContainer));
        // The save listener gets the answer field, the question rows, the dialog and the same
        // index (-1 for a new pair).
        saveButton.setOnClickListener(new DialogClickListener(this,answerEdit,questionContainer,dialog,index,0));
        cancelButton.setOnClickListener(new DismissDialogListener(dialog,1));
        ViewActionHandler voiceAction = new ViewActionHandler(this, 7, voiceImage);
        voiceImage.setOnClickListener(new ActionClickListener2(this, answerDisplayText, voiceImage, voiceAction,3));
        addReviewBtn.setOnClickListener(new MultiActionClickListener(this,4,answerDisplayText));
        answerEdit.addTextChangedListener(new DelayedTextWatcher(this, answerDisplayText, answerDisplayContainer));


        // The size is set only after show(), because the dialog's window layout is applied when it
        // is shown; on a 1080 x 2400 screen it becomes 972 x 1440 pixels.
        dialog.show();
        //设置对话框的宽度为屏幕宽度的90%
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        //设置对话框的高度为屏幕高度的60%
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.6);
        //将对话框的宽度和高度设置为上述值
        Objects.requireNonNull(dialog.getWindow()).setLayout(width, height);

    }

    /**
     * Writes each switch straight into questionInteraction without saving; the plan is written
     * later by onPause when it reports modification, or by saveQaPair.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.arm_interaction_question_zero_yes) {
            questionInteraction.setApplyWithAudienceNameInteraction(isChecked);
        } else if (buttonView.getId() == R.id.arm_interaction_question_first_yes) {
            questionInteraction.setAutoQAActivated(isChecked);
        }
    }
}
