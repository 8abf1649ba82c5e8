/*
 * Shows a list of past live sessions through SwitchableListAdapter, backed by reviewList. Each
 * resume makes sure a usable single-thread executor exists and submits one background
 * TaskRunnable. onDestroy shuts that executor down and sets paused. buildReviewItems converts
 * session records into list rows, looking up each session's plan to get its display name and
 * platform key.
 */
package com.garrato.af_pub.fragment;

import app.plan.PlanManager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.PlanDetails;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import app.ui.TaskRunnable;

import app.settings.SwitchableListAdapter;

import app.home.LiveItem;

import app.session.AudienceQuestion;
import app.session.LiveSessionDisplay;

import app.core3.Logger;

public class HomeFragmentReview extends Fragment {

    /**
     * Created lazily in onResume; shut down and set to null in onDestroy.
     */
    public ExecutorService executor;
    /**
     * Handed to the adapter in onCreateView.
     */
    public final ArrayList<LiveItem> reviewList = new ArrayList<>();
    public SwitchableListAdapter reviewAdapter;
    public PlanManager planManager;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cleared in onResume and set in onDestroy; onResume checks it before submitting work.
     */
    public boolean paused = false;

    /**
     * Returns one LiveItem per session, in input order; an empty input gives an empty list.
     */
    public final ArrayList<LiveItem> buildReviewItems(ArrayList<LiveSessionDisplay> LiveSessionArray) {
        ArrayList<LiveItem> arrayList2 = new ArrayList<>();
        for (LiveSessionDisplay LiveSessionDisplay : LiveSessionArray) {
            String planName;
            String str4;
            PlanDetails planDetail = this.planManager.getPlan(LiveSessionDisplay.planId);
            // A session whose plan is no longer found still gets a row, with a placeholder name
            // and an empty platform key.
            if (planDetail != null) {
                planName = planDetail.getDisplayName();
                str4 = planDetail.getPlatformKey();
            } else {
                planName = "未找到相应方案";
                str4 = "";
            }
            ArrayList<AudienceQuestion> audienceQAList = LiveSessionDisplay.audienceQAList;
            String planId = LiveSessionDisplay.planId;
            boolean isDemon = LiveSessionDisplay.isDemon;
            String str5 = LiveSessionDisplay.startTime;
            String str6 = LiveSessionDisplay.duration;
            int i2 = LiveSessionDisplay.voiceCreditsUsed;
            arrayList2.add(new LiveItem(planId, planName, str4, isDemon, str5, str6, i2, audienceQAList));
        }
        return arrayList2;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View inflate = layoutInflater.inflate(R.layout.fragment_review_home, viewGroup, false);
        ListView listView = inflate.findViewById(R.id.sub_replay_list);
        this.reviewAdapter = new SwitchableListAdapter(this, getContext(), this.reviewList);
        listView.setAdapter(this.reviewAdapter);
        // Set after the adapter is created; buildReviewItems reads it, so it must not run before
        // onCreateView.
        this.planManager = PlanManager.getInstance(getContext());
        return inflate;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.paused = true;
        // 取消线程的执行
        ExecutorService executorService = this.executor;
        // shutdown lets a running task finish but rejects new submissions.
        if (executorService != null && !executorService.isShutdown()) {
            this.executor.shutdown();
            this.executor = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.paused = false;
        this.reviewAdapter.notifyDataSetChanged();
        // Double-checked locking on this: the outer test skips the lock in the usual case, and the
        // inner test stops two callers from each creating an executor.
        if (this.executor == null || this.executor.isShutdown() || this.executor.isTerminated()) {
            synchronized (this) {
                if (this.executor == null || this.executor.isShutdown() || this.executor.isTerminated()) {
                    this.executor = Executors.newSingleThreadExecutor();
                }
            }
        }
        Executor executor = this.executor;
        if (executor != null && !this.paused) {
            try {
                // Each resume submits a new task, so leaving and returning to the fragment runs
                // the work again.
                executor.execute(new TaskRunnable(8, this));
            } catch (RejectedExecutionException e) {
                Logger.error("HomeFragmentReview", "Executor rejected task: " + e.getMessage());
            }
        }
    }
}
