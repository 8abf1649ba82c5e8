package com.garrato.af_pub.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.InteractionWelcomeActivity;
import com.garrato.af_pub.activity.OverviewInteractionActivity;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.Interactions.WelcomeInteraction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import app.plan.PlanManager;

@RunWith(RobolectricTestRunner.class)
public class InteractionsTest {
    private Context context;
    private String planId;

    @Before
    public void setUp() throws Exception {
        Plans.resetStore();
        context = RuntimeEnvironment.getApplication();
        PlanManager.getInstance(context).addPlan(new PlanDetails("x", "互动方案", "douyin"));
        planId = PlanManager.getInstance(context).getPlans()[0].getId();
    }

    private WelcomeInteraction welcome() {
        return PlanManager.getInstance(context).getPlan(planId).getInteractionInfo().getWelcomeInteraction();
    }

    private Intent edit(Class<?> screen) {
        return new Intent(context, screen).putExtra("planId", planId).putExtra("pageType", "edit");
    }

    @Test
    public void theOverviewCountsAndOpensTheWelcomeEditor() {
        welcome().addWithoutAudienceNameWelcomeScript("欢迎欢迎");
        OverviewInteractionActivity overview = Robolectric.buildActivity(OverviewInteractionActivity.class, edit(OverviewInteractionActivity.class)).setup().get();
        assertEquals(true, String.valueOf(((android.widget.TextView) overview.findViewById(R.id.welcome_count)).getText()).contains("1"));
        overview.findViewById(R.id.welcome_button).performClick();
        Intent next = Shadows.shadowOf(overview).getNextStartedActivity();
        assertEquals(InteractionWelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(planId, next.getStringExtra("planId"));
    }

    @Test
    public void welcomeLinesAreAddedAndARowsDeleteRemovesIt() {
        InteractionWelcomeActivity screen = Robolectric.buildActivity(InteractionWelcomeActivity.class, edit(InteractionWelcomeActivity.class)).setup().get();
        for (String line : new String[]{"第一句", "第二句"}) {
            screen.findViewById(R.id.button_plan_detail_interaction_welcome_without_name).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.field_plan_detail_edit_input)).setText(line);
            dialog.findViewById(R.id.button_plan_edit_confirm).performClick();
        }
        assertArrayEquals(new String[]{"第一句", "第二句"}, welcome().getWithoutAudienceNameWelcomeScripts());
        LinearLayout rows = screen.findViewById(R.id.sublist_plan_detail_interaction_welcome_without_name);
        rows.getChildAt(0).findViewById(R.id.button_plan_detail_edit_list_item_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[]{"第二句"}, welcome().getWithoutAudienceNameWelcomeScripts());
        assertEquals(1, rows.getChildCount());
    }
}
