/*
 * Shows a summary of one plan's live-room interaction settings and opens the editor screen for
 * each kind. onCreate reads the plan id from the launching intent, loads the plan through
 * PlanManager and caches its four interaction objects. onStart runs every time the screen becomes
 * visible, including on return from an editor. Each time it recomputes the item counts, status
 * colours, background-music label and a two-line text summary from those cached objects. Taps on
 * the five rows go through onClick to startEditActivity, which forwards the same plan id.
 */
package com.garrato.af_pub.activity;


import androidx.core.content.ContextCompat;
import app.plan.PlanManager;

import androidx.core.view.ViewCompat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.playback.BaseActivity;

import app.ui.ActivityInsetsHandler;

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.plans.Interactions.QuestionInteraction;
import com.garrato.af_pub.plans.Interactions.RoomMessageInteraction;
import com.garrato.af_pub.plans.Interactions.ThankfulInteraction;
import com.garrato.af_pub.plans.Interactions.WelcomeInteraction;

public class OverviewInteractionActivity extends BaseActivity implements View.OnClickListener {

    public static final int defaultMode = 0;

    /**
     * Set once in onCreate from the plan's interaction info and read again by every onStart;
     * onCreate must have run before onStart uses them.
     */
    public PlanInteractionInfo planInfo;
    public WelcomeInteraction welcomeInteraction;
    public ThankfulInteraction thankfulInteraction;
    public QuestionInteraction questionInteraction;
    public RoomMessageInteraction roomMessageInteraction;
    public TextView welcomeCountText;
    public TextView thankfulCountText;
    public TextView questionCountText;
    public TextView messageCountText;
    public TextView bgmStatusText;
    public TextView summaryText;
    /**
     * Read from the "planId" extra; it stays null when the intent has no extras, and it is
     * forwarded unchanged to every editor screen.
     */
    public String planId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_overview_ae);

        View rootView = findViewById(R.id.root_layout);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new ActivityInsetsHandler(15));

        welcomeCountText = findViewById(R.id.welcome_count);
        LinearLayout welcomeButton = findViewById(R.id.welcome_button);

        thankfulCountText = findViewById(R.id.thankful_count);
        LinearLayout thankfulButton = findViewById(R.id.thankful_button);

        questionCountText = findViewById(R.id.question_count);
        LinearLayout questionButton = findViewById(R.id.question_button);

        messageCountText = findViewById(R.id.message_count);
        LinearLayout messageButton = findViewById(R.id.message_button);

        bgmStatusText = findViewById(R.id.bgm_status);
        LinearLayout bgmButton = findViewById(R.id.bgm_button);

        // All five rows and the back button share this activity as their listener, and onClick
        // tells them apart by view id.
        welcomeButton.setOnClickListener(this);
        thankfulButton.setOnClickListener(this);
        questionButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        bgmButton.setOnClickListener(this);

        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        summaryText = findViewById(R.id.summary_content);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            planId = bundle.getString("planId");
        }

        // The plan is looked up through the PlanManager singleton, and its interaction sub-objects
        // are cached in fields for onStart.
        PlanManager mgr = PlanManager.getInstance(this);
        PlanDetails plan = mgr.getPlan(planId);
        planInfo = plan.getInteractionInfo();
        welcomeInteraction = planInfo.getWelcomeInteraction();
        thankfulInteraction = planInfo.getThankfulInteraction();
        questionInteraction = planInfo.getQuestionInteraction();
        roomMessageInteraction = planInfo.getRoomMessageInteraction();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // These statuses are used only to colour the count labels below; they do not change the
        // numbers shown.
        PlanInteractionInfo.InteractionStatus ws = welcomeInteraction.getInteractionStatus();
        PlanInteractionInfo.InteractionStatus ts = thankfulInteraction.getInteractionStatus();
        PlanInteractionInfo.InteractionStatus qs = questionInteraction.getInteractionStatus();
        PlanInteractionInfo.InteractionStatus ms = roomMessageInteraction.getInteractionStatus();
        Uri bgm = planInfo.getBgMusicDir();

        // The welcome count adds the with-name and without-name script arrays, and countItems
        // treats a null array as zero items.
        int welcome = countItems(
                welcomeInteraction.getWithAudienceNameWelcomeScripts(),
                welcomeInteraction.getWithoutAudienceNameWelcomeScripts()
        );

        // The thank-you count covers gift and like scripts in both the with-name and without-name
        // variants, so four arrays are added together.
        int thankful = countItems(
                thankfulInteraction.getWithAudienceNameGiftScripts(),
                thankfulInteraction.getWithAudienceNameLikeScripts(),
                thankfulInteraction.getWithoutAudienceNameGiftScripts(),
                thankfulInteraction.getWithoutAudienceNameLikeScripts()
        );

        QuestionInteraction.QAPair[] qaPairs = questionInteraction.getQAPairs();
        int questionCount;
        // A null QA array shows as 0, so the label always gets a number.
        questionCount = qaPairs == null ? 0 : questionInteraction.getQAPairs().length;

        int messageCount = countItems(roomMessageInteraction.getMessages());

        welcomeCountText.setText(String.valueOf(welcome));
        thankfulCountText.setText(String.valueOf(thankful));
        questionCountText.setText(String.valueOf(questionCount));
        messageCountText.setText(String.valueOf(messageCount));
        // The label depends only on whether a background-music Uri is set; the colour below uses
        // the same null test.
        bgmStatusText.setText((bgm == null) ? "未配置" : "已配置");

        applyStatusColor(welcomeCountText, ws);
        applyStatusColor(thankfulCountText, ts);
        applyStatusColor(questionCountText, qs);
        applyStatusColor(messageCountText, ms);

        bgmStatusText.setTextColor(ContextCompat.getColor(
                this,
                (bgm == null) ? R.color.color_warn : R.color.color_ok));

        // wsv/tsv add up text lengths and wsc/tsc count scripts, only for the "without audience
        // name" variants; each stays 0 when that variant is not enabled.
        int wsv = 0;
        int wsc = 0;
        int tsv = 0;
        int tsc = 0;

        WelcomeInteraction welcomeInteraction = planInfo.getWelcomeInteraction();
        if (welcomeInteraction.isApplyWithoutAudienceNameInteraction()) {
            String[] scripts = welcomeInteraction.getWithoutAudienceNameWelcomeScripts();
            wsc = (scripts == null) ? 0 : scripts.length;
            wsv = welcomeInteraction.getWithoutAudienceNameWelcomeTextLength();
        }

        ThankfulInteraction thankfulInteraction = planInfo.getThankfulInteraction();
        if (thankfulInteraction.isApplyWithoutAudienceNameInteraction()) {
            String[] scripts = thankfulInteraction.getWithoutAudienceNameGiftScripts();
            // Gift and like scripts both add to tsc, so 3 gift and 2 like scripts give tsc = 5.
            tsc += (scripts == null) ? 0 : scripts.length;
            scripts = thankfulInteraction.getWithoutAudienceNameLikeScripts();
            tsc += (scripts == null) ? 0 : scripts.length;

            tsv += thankfulInteraction.getWithoutAudienceNameGiftTextLength();
            tsv += thankfulInteraction.getWithoutAudienceNameLikeTextLength();
        }

        // With wsc 4, tsc 5, wsv 120 and tsv 80, the first summary line reports 9 scripts and 200
        // characters, followed by a newline.
        int total_text_length = wsv + tsv;

        String welcome_msg = String.format("不包含观众名字的固定互动话术共%d条，共%s字\n",
                wsc + tsc,
                total_text_length);

        int questionMsgLen = 0;
        int questionMsgCnt = 0;
        QuestionInteraction questionInteraction = planInfo.getQuestionInteraction();
        QuestionInteraction.QAPair[] qaPairs0;
        qaPairs0 = questionInteraction.getQAPairs();
        questionMsgCnt = qaPairs0 != null ? qaPairs0.length : 0;
        // Unlike the first line, the question line counts every QA pair with no enable check, and
        // it takes the answer length straight from getAnswerTotalLength.
        questionMsgLen = questionInteraction.getAnswerTotalLength();

        String question_msg = String.format("互动问答共%d组，答案内容共%s字", questionMsgCnt, questionMsgLen);

        // The newline at the end of welcome_msg puts the question line on a second line of the
        // summary view.
        String summary = welcome_msg.concat(question_msg);
        summaryText.setText(summary);
    }

    /**
     * Every editor gets the current planId and pageType "edit" as extras, including the
     * background-music screen.
     */
    public final void startEditActivity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        intent.putExtra("planId", planId);
        intent.putExtra("pageType", "edit");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.welcome_button) {
            startEditActivity(InteractionWelcomeActivity.class);
        } else if (vid == R.id.thankful_button) {
            startEditActivity(InteractionThankfulActivity.class);
        } else if (vid == R.id.question_button) {
            startEditActivity(InteractionQuestionActivity.class);
        } else if (vid == R.id.message_button) {
            startEditActivity(InteractionMessageActivity.class);
        } else if (vid == R.id.bgm_button) {
            startEditActivity(InteractionBgmActivity.class);
        } else if (vid == R.id.back_button) {
            finish();
        }
    }

    /**
     * Adds the lengths of the given arrays and skips null ones, so countItems({a, b}, null, {c})
     * returns 3 and calling it with no arrays returns 0.
     */
    public static int countItems(String[]... lists) {
        int count = 0;
        for (String[] list : lists) {
            if (list != null) count += list.length;
        }
        return count;
    }

    /**
     * Maps OK, WARN and ERROR to their colour resources and any other status to gray, then
     * resolves the colour through ContextCompat.
     */
    public final void applyStatusColor(TextView tv, PlanInteractionInfo.InteractionStatus status) {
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
                colorRes = R.color.color_gray;
        }

        tv.setTextColor(ContextCompat.getColor(this, colorRes));
    }
}
