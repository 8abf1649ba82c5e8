/*
 * Covers live-session records and the screens that review them. setUp resets both the plan store
 * and the record database singletons, signs in against a stub server, binds the live service, and
 * adds one plan. Every record built by session points at that plan. The DAO calls run through
 * Screens.off, which submits the work to a single-thread executor and blocks on its result. The
 * last test edits Q&A from the detail screen and reads the pairs back from the plan store.
 */
package com.garrato.af_pub.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.viewpager2.widget.ViewPager2;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.HomeActivity;
import com.garrato.af_pub.activity.ReviewDetailActivity;
import com.garrato.af_pub.fragment.HomeFragmentReview;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.records.RecordDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import app.home.LiveItem;
import app.plan.PlanManager;
import app.session.LiveSessionDao;
import app.session.LiveSessionDisplay;
import app.session.LiveSessionRecord;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    private StubServer server;
    private Context context;
    private String planId;

    @Before
    public void setUp() throws Exception {
        Plans.resetStore();
        // Like the plan store, the record database is held in a static field. Nulling it means the
        // next use opens a database for this test's app instead of one from an earlier test.
        RecordDatabase.instance = null;
        server = Stub.signedIn();
        StartTest.bindLiveService();
        context = RuntimeEnvironment.getApplication();
        // The id returned by Plans.add is the one the store assigned. Records and intents use that
        // id, not the "x" passed to the constructor.
        planId = Plans.add(new PlanDetails("x", "回顾方案", "douyin"));
    }

    @After
    public void tearDown() {
        server.stop();
    }


    /**
     * Builds a record for the test plan that ends minutes after start. For example, 125 minutes
     * gives endTime = start + 7,500,000 ms. Each qa string has the form "question::answer".
     */
    private LiveSessionRecord session(long start, long minutes, String... qa) {
        LiveSessionRecord record = new LiveSessionRecord();
        record.planId = planId;
        record.startTime = start;
        record.endTime = start + minutes * 60000L;
        record.voiceCreditsUsed = 3;
        record.audienceQAList = new ArrayList<>(Arrays.asList(qa));
        return record;
    }

    @Test
    public void theStoreInsertsUpdatesListsNewestFirstAndDeletes() throws Exception {
        LiveSessionDao dao = new LiveSessionDao(context);
        LiveSessionRecord older = session(1_700_000_000_000L, 125, "发货多久::三天内发货");
        // insertSession returns a boxed long row id. The cast unboxes it and narrows it to the
        // record's int id, which getSessions results are compared against.
        older.id = (int) (long) Screens.off(() -> dao.insertSession(older));
        LiveSessionRecord newer = session(1_700_100_000_000L, 30);
        newer.id = (int) (long) Screens.off(() -> dao.insertSession(newer));
        newer.voiceCreditsUsed = 9;
        // The update stores voiceCreditsUsed 9 on the existing row instead of adding a second row,
        // so the list still holds two sessions.
        Screens.off(() -> { dao.updateSession(newer); return null; });
        ArrayList<LiveSessionDisplay> sessions = Screens.off(dao::getSessions);
        assertEquals(2, sessions.size());
        // getSessions lists the later start time first, so the newer session comes before the
        // older one.
        assertEquals(newer.id, sessions.get(0).id);
        assertEquals(9, sessions.get(0).voiceCreditsUsed);
        // The duration 125 minutes is shown as 2 hours 5 minutes.
        assertEquals("2小时5分", sessions.get(1).duration);
        // The stored "question::answer" string comes back as an AudienceQuestion whose answer is
        // the text after "::".
        assertEquals("三天内发货", ((app.session.AudienceQuestion) sessions.get(1).audienceQAList.get(0)).answer);
        Screens.off(() -> { dao.deleteSession(newer); return null; });
        // Deleting the newer session leaves only the older one.
        assertEquals(1, Screens.off(dao::getSessions).size());
    }

    @Test
    public void theReviewTabListsSessionsAndOpensOne() throws Exception {
        LiveSessionDao dao = new LiveSessionDao(context);
        Screens.off(() -> dao.insertSession(session(1_700_000_000_000L, 60, "发货多久::三天内发货")));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager2) home.findViewById(2131231627)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        HomeFragmentReview tab = (HomeFragmentReview) home.getSupportFragmentManager().getFragments().get(1);
        // The test waits until the tab's reviewList holds the single inserted session.
        Stub.await(() -> tab.reviewList.size() == 1);
        LiveItem item = tab.reviewList.get(0);
        assertEquals("回顾方案", item.getTitle());
        // A whole hour is shown without a minutes part.
        assertEquals("1小时", item.duration);
        ListView list = tab.requireView().findViewById(R.id.sub_replay_list);
        Screens.laidOut(list);
        list.getChildAt(0).findViewById(R.id.live_item_layout).performClick();
        Intent detail = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ReviewDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(planId, detail.getStringExtra("planId"));
        // The detail intent carries the plan id and the session's raw "question::answer" strings
        // unchanged.
        assertEquals(Arrays.asList("发货多久::三天内发货"), detail.getStringArrayListExtra("qaRecordsList"));
    }

    /**
     * Opens the detail screen for the test plan with the given Q&A strings, and lays out its list
     * so the rows exist.
     */
    private com.garrato.af_pub.activity.ReviewDetailActivity detail(String... qa) {
        Intent intent = new Intent(context, com.garrato.af_pub.activity.ReviewDetailActivity.class)
                .putExtra("planId", planId).putExtra("name", "回顾方案")
                .putStringArrayListExtra("qaRecordsList", new ArrayList<>(Arrays.asList(qa)));
        com.garrato.af_pub.activity.ReviewDetailActivity activity =
                Robolectric.buildActivity(com.garrato.af_pub.activity.ReviewDetailActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.review_list_view);
        Screens.laidOut(list);
        return activity;
    }

    @Test
    public void aQuestionBecomesANewQaPairOrJoinsAnExistingOne() {
        // The question has an empty answer after "::".
        com.garrato.af_pub.activity.ReviewDetailActivity activity = detail("能便宜点吗::");
        ListView list = activity.findViewById(R.id.review_list_view);
        // The row's add button opens a dialog that builds a new pair from this question.
        list.getChildAt(0).findViewById(R.id.add_qa_btn).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.answer_text)).setText("已经是最低价了");
        // A second question row, added with the dialog's add button, is saved too.
        dialog.findViewById(R.id.add_question_button).performClick();
        android.widget.LinearLayout rows = dialog.findViewById(R.id.questions_layout);
        ((android.widget.EditText) rows.getChildAt(1).findViewById(R.id.eqe_editable_question)).setText("还能再便宜吗");
        // Saving stores one pair in the plan: the row's question, the second typed question, and
        // the typed answer.
        dialog.findViewById(R.id.s_button).performClick();
        com.garrato.af_pub.plans.Interactions.QuestionInteraction.QAPair[] pairs =
                PlanManager.getInstance(context).getPlan(planId).getInteractionInfo().getQuestionInteraction().getQAPairs();
        assertEquals(1, pairs.length);
        assertEquals("能便宜点吗", pairs[0].questions[0]);
        assertEquals("还能再便宜吗", pairs[0].questions[1]);
        assertEquals("已经是最低价了", pairs[0].answer);

        // The row's other action starts SelectExistingQaActivity for a result. The test builds
        // that activity from the started intent, adding a "question" extra to it.
        list.getChildAt(0).findViewById(R.id.layout_continue_diagnosis).performClick();
        Intent select = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        com.garrato.af_pub.activity.SelectExistingQaActivity chooser =
                Robolectric.buildActivity(com.garrato.af_pub.activity.SelectExistingQaActivity.class, select.putExtra("question", "便宜点")).setup().get();
        ListView qaList = chooser.findViewById(R.id.qa_list_view);
        Screens.laidOut(qaList);
        // Choosing the first existing pair sets RESULT_OK and appends the question to that pair.
        qaList.getChildAt(0).findViewById(R.id.txt_qa_pair_edit).performClick();
        assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(chooser).getResultCode());
        pairs = PlanManager.getInstance(context).getPlan(planId).getInteractionInfo().getQuestionInteraction().getQAPairs();
        // The pair now has three questions, with the appended one last.
        assertEquals(Arrays.asList("能便宜点吗", "还能再便宜吗", "便宜点"), Arrays.asList(pairs[0].questions));
    }
}
