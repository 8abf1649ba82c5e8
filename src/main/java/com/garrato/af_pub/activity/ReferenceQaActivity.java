/*
 * Shows a list screen for a plan's recommended questions and answers and asks the server for them.
 * onCreate loads the plan through PlanManager and keeps its question interaction. It then sorts
 * the plan's platform ID into platformType and posts a request whose path ends in that type. The
 * response goes to a CallbackDispatcher built with this activity. The back and add buttons get
 * ReferenceQaClickListener objects that also hold this activity, so they can reach the public
 * fields.
 */
package com.garrato.af_pub.activity;

import com.garrato.af_pub.R;

import app.plan.PlanManager;

import androidx.core.view.ViewCompat;
import app.text.StringJoiner;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garrato.af_pub.plans.Interactions.QuestionInteraction;
import com.garrato.af_pub.plans.PlanDetails;

import app.core2.CallbackDispatcher;

import app.playback.BaseActivity;

import app.ui.ActivityInsetsHandler;
import app.ui.ReferenceQaClickListener;

import org.json.JSONArray;

import app.platform.PlatformConfig;

import app.core3.HttpUtils;
import app.core3.Logger;

/**
 * 所有平台的推荐问答
 */
public class ReferenceQaActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;
    public JSONArray recommendations;
    public EmptyView emptyView;
    public LinearLayout containerLayout;
    public PlanManager planManager;
    public int platformType = (int) DEFAULT_VALUE;
    public QuestionInteraction questionInteraction;
    public PlanDetails planDetails;
    public ListView listView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_v2);
        
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header_layout), new ActivityInsetsHandler(19));
        listView = findViewById(R.id.list_view);
        emptyView = findViewById(R.id.empty_view);
        containerLayout = findViewById(R.id.container_layout);

        findViewById(R.id.back_btn).setOnClickListener(new ReferenceQaClickListener(this, 0));
        findViewById(R.id.add_btn).setOnClickListener(new ReferenceQaClickListener(this, 1));
        
        Bundle bundle = getIntent().getExtras();
        // The extras supply platformId and planId, but only planId is used to load the plan;
        // platformId is replaced further down.
        String platformId = bundle.getString("platformId");
        String planId = bundle.getString("planId");
        planManager = PlanManager.getInstance(this);
        planDetails = planManager.getPlan(planId);
        // 获取问答交互数据
        questionInteraction = planDetails.getInteractionInfo().getQuestionInteraction();

        // The platform ID read from the stored plan wins over the one in the extras, so the
        // category always follows the plan itself.
        platformId = planDetails.getPlatformID();
        StringJoiner.logWithValue("platformId:", platformId, "ReferenceQaActivity");

        // The daily-price list is checked first, so an ID in both lists gives 1. For example, an
        // ID found only in originalPricePlatforms gives 2 and the path
        // "/api/scheme/listRecommendQa/2". An unknown ID is logged and gives 0.
        if (PlatformConfig.dailyPricePlatforms.contains(platformId)) {
            platformType = 1;
        } else if (PlatformConfig.originalPricePlatforms.contains(platformId)) {
            platformType = 2;
        } else {
            Logger.warn("ReferenceQaActivity", "未知的platformId: " + platformId);
            platformType = 0;
        }
        Logger.debug("ReferenceQaActivity", "initArguments: " + platformType);
        // The body is an empty JSON object, so the platform type in the path is the only input the
        // request carries.
        HttpUtils.postJson("/api/scheme/listRecommendQa/" + platformType + "" ,"{}", new CallbackDispatcher(14, this));
    }
}
