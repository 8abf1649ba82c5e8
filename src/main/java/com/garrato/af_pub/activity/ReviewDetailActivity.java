/*
 * Shows a finished session's review: name, platform, start time, duration, voice credits used, and
 * the audience question records. All of this comes from intent extras. Record strings under
 * "qaRecordsList" are turned into entries by AudienceQuestion.fromStrings and listed by
 * ReviewMatchAdapter. When the plan can be found, its question interaction is kept in
 * questionInteraction. A result for request code 1 that returns OK shows a toast.
 */
package com.garrato.af_pub.activity;

import com.garrato.af_pub.R;

import app.plan.PlanManager;

import androidx.core.view.ViewCompat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.plans.Interactions.QuestionInteraction;
import com.garrato.af_pub.plans.PlanDetails;

import app.playback.BaseActivity;

import java.util.ArrayList;

import app.ui.ActivityInsetsHandler;
import app.ui.ReviewMatchAdapter;

import app.session.AudienceQuestion;

/**
 * 复盘详情
 */
public class ReviewDetailActivity extends BaseActivity implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;

    /**
     * These views show the extras as given; start time and duration arrive as ready-made strings.
     */
    public TextView nameText, platformText, startTimeText, durationText, voiceCreditsText;
    public ListView listView;
    public QuestionInteraction questionInteraction;
    public String planId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_detail);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header_layout), new ActivityInsetsHandler(21));

        // 初始化视图
        ImageView backBtn = findViewById(R.id.back_btn);
        nameText = findViewById(R.id.confirm_name);
        platformText = findViewById(R.id.platform_name);
        startTimeText = findViewById(R.id.start_time);
        durationText = findViewById(R.id.duration);
        voiceCreditsText = findViewById(R.id.voice_credits);

        listView = findViewById(R.id.review_list_view);

        backBtn.setOnClickListener(this);

        // 获取传递的数据
        if (getIntent() != null) {
            planId = getIntent().getStringExtra("planId");
            String name = getIntent().getStringExtra("name");
            String platform = getIntent().getStringExtra("platform");
            String startTimeStr = getIntent().getStringExtra("startTimeStr");
            String duration = getIntent().getStringExtra("duration");
            // If the credits extra is missing, the count is 0 and the screen shows "0".
            int voiceCreditsUsed = getIntent().getIntExtra("voiceCreditsUsed", DEFAULT_VALUE);

            // 尝试获取复盘问答记录数据
            ArrayList qaRecords = null;
            ArrayList<String> qaRecordsJsonStr = getIntent().getStringArrayListExtra("qaRecordsList");
            if (qaRecordsJsonStr != null) {
                qaRecords = AudienceQuestion.fromStrings(qaRecordsJsonStr);
            }

            // 设置数据
            nameText.setText(name);
            platformText.setText(platform);
            startTimeText.setText(startTimeStr);
            durationText.setText(duration);
            // Appending "" turns the int into text; passing the bare int to setText would be read
            // as a string resource ID.
            voiceCreditsText.setText(voiceCreditsUsed + "");

            // 获取问题交互数据
            PlanManager planManager = PlanManager.getInstance(this);
            PlanDetails planDetails = planManager.getPlan(planId);
            // If the plan is not found, questionInteraction stays null and the rest of the screen
            // is still filled.
            if (planDetails != null) {
                questionInteraction = planDetails.getInteractionInfo().getQuestionInteraction();
            }

            // 设置适配器
            ReviewMatchAdapter adapter = new ReviewMatchAdapter(this, qaRecords);
            listView.setAdapter(adapter);

            // 为列表设置空视图
            EmptyView emptyView = findViewById(R.id.empty_view);
            // The empty view is set after the adapter, so it shows whenever the record list has no
            // rows.
            listView.setEmptyView(emptyView);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.back_btn) {
            finish();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled here; any other result goes only to the
        // base class.
        if (resultCode == RESULT_OK && requestCode == 1) {
            // 处理和现有问答关联的结果
            Toast.makeText(this, "已关联到现有问答", Toast.LENGTH_SHORT).show();
        }
    }
}
