/*
 * Turns a tap on a row of the plans list into a launch of ExecutePlanActivity, passing the tapped
 * plan's id and the fragment's activePlanId as extras.
 */
package app.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.garrato.af_pub.activity.ExecutePlanActivity;
import com.garrato.af_pub.fragment.HomeFragmentPlan;

/**
 * A tap on a plan opens its dashboard, told which plan is running.
 */
public final class PlanItemClickListener implements AdapterView.OnItemClickListener {
    public final HomeFragmentPlan fragment;

    public PlanItemClickListener(HomeFragmentPlan fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(fragment.requireContext(), ExecutePlanActivity.class);
        // position indexes fragment.plans directly, so the list's rows must stay in the same order
        // as that array.
        intent.putExtra("planId", fragment.plans[position].getId());
        intent.putExtra("activePlanID", fragment.activePlanId);
        fragment.startActivity(intent);
    }
}
