/*
 * Lists the existing question-and-answer pairs of the plan named by the "planId" extra; the
 * "question" extra is kept in a field. The ExistingQaAdapter is built with only this activity. The
 * public qaPairs list is filled after the adapter is set, and notifyDataSetChanged then refreshes
 * the list. A missing plan shows a toast and closes the screen.
 */
package com.garrato.af_pub.activity;

import com.garrato.af_pub.R;

import app.plan.PlanManager;

import app.click.ClickCallback;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.garrato.af_pub.plans.Interactions.QuestionInteraction;
import com.garrato.af_pub.plans.PlanDetails;

import app.playback.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;

import app.ui.ExistingQaAdapter;

/**
 * 选择现有问答的Activity
 */
public class SelectExistingQaActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;
    
    public String planId;
    public String question;
    /**
     * A single list instance is filled in place, so anything that keeps this reference sees the
     * pairs added later.
     */
    public final ArrayList<QuestionInteraction.QAPair> qaPairs = new ArrayList<>();
    public ExistingQaAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_existing_qa);
        
        Intent intent = getIntent();
        planId = intent.getStringExtra("planId");
        question = intent.getStringExtra("question");
        
        findViewById(R.id.back_btn).setOnClickListener(new ClickCallback(13, this));
        
        ListView listView = findViewById(R.id.qa_list_view);
        EmptyView emptyView = findViewById(R.id.empty_view);
        adapter = new ExistingQaAdapter(this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        PlanDetails planDetails = PlanManager.getInstance(this).getPlan(planId);
        // If the plan is missing, the screen shows a toast, finishes, and returns before reading
        // any interaction data.
        if (planDetails == null) {
            Toast.makeText(this, "无法获取计划详情", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        QuestionInteraction questionInteraction = planDetails.getInteractionInfo().getQuestionInteraction();
        QuestionInteraction.QAPair[] qaPairArray = questionInteraction.getQAPairs();
        
        // A null pair array leaves the list empty, so the empty view is shown.
        if (qaPairArray != null) {
            Collections.addAll(qaPairs, qaPairArray);
        }
        
        adapter.notifyDataSetChanged();
    }
}
