/*
 * Runs CoreService through a plan's demonstration run, started as StreamingTrialActivity starts
 * it, against a signed-in stub server. It checks the foreground notice and broadcasts, session
 * rows, voice credits and spoken text, answers, room messages, greetings, promotion and the
 * floating window's controls. demonstration() stores the plan, sets up the trial screen and starts
 * the service with the intent that screen sent; live() adds a voice and waits until the run is
 * live. Background work is driven by idling the main looper by simulated time, then polling with
 * Stub.await. Results are read from stored sessions, the server's recorded requests and speech,
 * shared preferences and tagged log lines.
 */
package com.garrato.af_pub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.garrato.af_pub.activity.StreamingTrialActivity;
import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.plans.PlanDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import app.plan.PlanManager;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LiveRunTest {
    /**
     * A fresh server for each test, stopped in tearDown. Tests set its voiceCredits and read its
     * requests and spoken lists.
     */
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The plan store and cached database are reset, so sessions() shows only this test's rows.
        Plans.resetStore();
        com.garrato.af_pub.records.RecordDatabase.instance = null;
        server = Stub.signedIn();
        context = RuntimeEnvironment.getApplication();
        // The app is a release build, which logs to the console only errors; these tests read its log lines.
        app.core3.Logger.consoleEnabled = true;
    }

    /** The plan of the run a test started. */
    private String planId;
    /** The run a test started; stopped after it, so its worker sends nothing into the next test. */
    private CoreService running;

    @After
    public void tearDown() throws Exception {
        // Stops only a run whose worker thread is still there and that is not already stopping.
        // The wait after it ends once the thread is cleared.
        if (running != null && running.interactionThread != null && !running.stopping) {
            running.handleStop();
            Stub.await(() -> running.interactionThread == null);
        }
        server.stop();
    }

    /** The service as the trial screen starts it: the plan's demonstration run. */
    private ServiceController<CoreService> demonstration() {
        // The default plan is a bare douyin plan with no scripts, voice or messages.
        return demonstration(new PlanDetails("x", "试播方案", "douyin"));
    }

    private ServiceController<CoreService> demonstration(PlanDetails plan) {
        // Kept in planId so tests can look for it in session rows.
        planId = Plans.add(plan);
        // The camera permission is granted before the trial screen is set up.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Robolectric.buildActivity(StreamingTrialActivity.class,
                new Intent(context, StreamingTrialActivity.class).putExtra("planId", planId)).setup();
        // Robolectric records the trial screen's service start instead of running it. Building the
        // service from that recorded intent gives it the same extras the screen sent.
        Intent start = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<CoreService> service = Robolectric.buildService(CoreService.class, start).create();
        service.startCommand(0, 1);
        // Runs what onStartCommand posted to the main looper before the test looks at the service.
        ShadowLooper.idleMainLooper();
        running = service.get();
        return service;
    }

    private boolean broadcast(String action) {
        // Checks every broadcast sent so far in the test, not just the latest.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> action.equals(i.getAction()));
    }

    @Test
    public void aDemonstrationRunStartsWritesItsSessionAndStopsOnTheOverlaysExit() throws Exception {
        ServiceController<CoreService> service = demonstration();
        assertTrue(service.get().serving);
        // It runs in the foreground and tells the app the plan is active.
        assertEquals("方案运行中", Shadows.shadowOf(service.get()).getLastForegroundNotification()
                .extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        assertTrue(broadcast("com.garrato.af_pub.plan_activated"));
        // Once the run is live, its session row is written.
        Stub.await(() -> sessions().contains("planID='" + planId + "'"));
        assertTrue(sessions().contains("planID='" + planId + "'"));
        // The overlay's exit asks the service to stop.
        service.get().overlayController.rootView.findViewById(com.garrato.af_pub.R.id.floatingOptionExit).performClick();
        // The exit click starts the service again with ACTION_STOP. That intent is fed back in as
        // start id 2.
        Intent exit = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("ACTION_STOP", exit.getAction());
        service.withIntent(exit).startCommand(0, 2);
        Stub.await(() -> broadcast("com.garrato.af_pub.plan_stopped"));
        assertTrue(broadcast("com.garrato.af_pub.plan_stopped"));
    }

    @Test
    public void theWindowShowsItsStatusAndBadgeAtEverySizeAndIsSizedForWhatTheSmallSizeShows() throws Exception {
        app.control.FloatingWindow window = demonstration().get().overlayController;
        assertEquals(app.control.TextSize.small, window.displaySize);
        assertTrue(window.statusTextView.isShown() && window.hintTextView.isShown());
        // In the small size the controls and the small region are hidden.
        assertTrue(!window.floatingContent.isShown() && !window.smallRegionArea.isShown());
        // The compact size was measured without the medium size's controls.
        window.floatingContent.setVisibility(android.view.View.VISIBLE);
        // Forcing the controls visible and measuring within the screen gives a taller view than
        // windowHeight, showing the stored height was measured without them.
        window.rootView.measure(android.view.View.MeasureSpec.makeMeasureSpec(window.screenWidth, android.view.View.MeasureSpec.AT_MOST),
                android.view.View.MeasureSpec.makeMeasureSpec(window.screenHeight, android.view.View.MeasureSpec.AT_MOST));
        assertTrue(window.windowHeight < window.rootView.getMeasuredHeight());
        window.setDisplaySize(app.control.TextSize.large);
        assertTrue(window.statusTextView.isShown());
    }

    @Test
    public void closeLeavesTheManualPromotionRulesEditingUnsaved() throws Exception {
        app.control.FloatingWindow window = demonstration().get().overlayController;
        // Manual mode is picked first, then editing is opened.
        window.rootView.findViewById(com.garrato.af_pub.R.id.promotionModeManual).performClick();
        window.rootView.findViewById(com.garrato.af_pub.R.id.promotionEditButton).performClick();
        android.view.View close = window.manualPromotionPanel.findViewById(com.garrato.af_pub.R.id.btn_close);
        assertEquals(android.view.View.VISIBLE, close.getVisibility());
        android.widget.EditText rule = window.rootView.findViewById(com.garrato.af_pub.R.id.promotionScriptEdit);
        rule.setText("1-3");
        close.performClick();
        // Close resumes the run and locks the field. The typed 1-3 is dropped: the field shows its
        // prompt text again, and the stored rule is still empty.
        assertTrue(!window.paused && !rule.isEnabled());
        assertEquals(android.view.View.GONE, close.getVisibility());
        assertEquals("点击右侧“编辑”按钮进行配置", String.valueOf(rule.getText()));
        assertEquals("", app.core3.AppUtils.getPromotionRule(context));
    }

    /** A plan with one product description, of 柳州螺蛳粉. */
    private static PlanDetails describing() {
        PlanDetails plan = new PlanDetails("x", "试播方案", "douyin");
        com.garrato.af_pub.plans.scripts.ProductDescriptionScripts descriptions =
                new com.garrato.af_pub.plans.scripts.ProductDescriptionScripts(1, 1);
        // One row of script text, blank, product name and blank; the name in the third column is
        // what the teleprompter label later shows.
        descriptions.appendScripts(new String[][]{{"酸辣爽口，嗦一口就停不下来", "", "柳州螺蛳粉", ""}});
        plan.getScriptsInfo().addBlock(descriptions);
        return plan;
    }

    /** Gives the plan an opening block with one script, 欢迎来到直播间. */
    private static void withOpeningScript(PlanDetails plan) {
        com.garrato.af_pub.plans.scripts.BasicScripts opening = new com.garrato.af_pub.plans.scripts.BasicScripts<>("开场/转场", 1, 0);
        opening.appendScripts(new String[][]{{"欢迎来到直播间", ""}});
        plan.getScriptsInfo().addBlock(opening);
    }

    @Test
    public void aScriptIsSpokenInThePlansVoiceAndPaidInVoiceCredits() throws Exception {
        PlanDetails plan = new PlanDetails("x", "试播方案", "douyin");
        withOpeningScript(plan);
        plan.setVoice("7", "女声", "female");
        // The server starts with 100 credits for this test.
        server.voiceCredits = 100;
        demonstration(plan);
        Stub.await(() -> server.voiceCredits < 100);
        assertTrue(server.requests.contains("/api/audio/textConvertAudio"));
        // The server takes one credit per character: 100 − 7 = 93 for the seven-character script.
        assertEquals(100 - "欢迎来到直播间".length(), server.voiceCredits);
        // The credits the server reports are taken from the local balance and added to the session.
        Stub.await(() -> sessions().contains("voiceCreditsUsed=7"));
        assertTrue(sessions().contains("voiceCreditsUsed=7"));
        // −7 is 0 less the 7 reported credits, so the local balance started at 0.
        assertEquals(-7, context.getSharedPreferences("account_info", 0).getInt("voice_credit_balance", 0));
    }

    @Test
    public void creditsSpentWhileNoSessionRowIsOpenAreAddedToTheSession() throws Exception {
        CoreService service = live(new PlanDetails("x", "试播方案", "douyin"));
        Stub.await(() -> sessions().contains("planID='" + planId + "'"));
        service.handleStop();
        Stub.await(() -> service.interactionThread == null);
        // A line whose speech comes back after the run ended, as the voice player reports it.
        service.consumeVoiceCredit(5);
        Stub.await(() -> sessions().contains("voiceCreditsUsed=5"));
        assertTrue(sessions().contains("voiceCreditsUsed=5"));
    }

    /** A running plan with a voice, once it is live and its preset answers are loaded. */
    private CoreService live(PlanDetails plan) throws Exception {
        plan.setVoice("7", "女声", "female");
        // A larger balance than the credit test's 100.
        server.voiceCredits = 1000;
        CoreService service = demonstration(plan).get();
        // Waits both for the live state and for the preset answers to finish loading, so a test
        // can feed questions as soon as this returns.
        Stub.await(() -> service.isLive() && service.interactionHandler.loaded.get());
        return service;
    }

    @Test
    public void aSecondRunOfTheSameServiceHasItsOwnVoiceStateAndRoomMessages() throws Exception {
        PlanDetails first = new PlanDetails("x", "试播方案", "douyin");
        first.getInteractionInfo().getRoomMessageInteraction().addMessages(new String[]{"关注主播不迷路", "点赞过万抽奖"});
        CoreService service = live(first);
        // The window mutes the run's voice, and one of the two room messages is handed out.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("mute_scripts_player").putExtra("mute", true));
        // The local broadcast arrives through the main looper, so the looper is idled before
        // teleprompterMode is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(service.teleprompterMode);
        // Takes one of the first plan's two messages, leaving one unused when the run stops.
        service.nextComment();
        service.handleStop();
        Stub.await(() -> service.interactionThread == null);
        // The home screen keeps the service bound: the next plan runs on the same one.
        PlanDetails second = new PlanDetails("x", "第二方案", "douyin");
        second.getInteractionInfo().getRoomMessageInteraction().addMessages(new String[]{"新品上架"});
        second.setVoice("7", "女声", "female");
        planId = Plans.add(second);
        Robolectric.buildActivity(StreamingTrialActivity.class,
                new Intent(context, StreamingTrialActivity.class).putExtra("planId", planId)).setup();
        // onStartCommand is called on the same instance with start id 3, so any state left from
        // the first run would still be there.
        service.onStartCommand(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 3);
        Stub.await(() -> service.isLive());
        // The mute belonged to the first run; teleprompterMode is off again.
        assertTrue(!service.teleprompterMode);
        // The second plan's only message comes out, not the first plan's leftover one.
        assertEquals("新品上架", service.nextComment());
    }

    /** The stored sessions as text, with their audience Q&A. */
    private String sessions() {
        try {
            // Any exception becomes an AssertionError, so sessions() can be called inside
            // Stub.await lambdas without checked exceptions.
            return Screens.off(() -> String.valueOf(new app.session.LiveSessionDao(context).getSessions()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aQuestionIsAnsweredByVoiceAndRecordedWithTheNearestPresetAnswer() throws Exception {
        PlanDetails plan = new PlanDetails("x", "试播方案", "douyin");
        // The demonstration room asks the first preset question; without an answer it is ignored.
        plan.getInteractionInfo().getQuestionInteraction().addQAPair(
                new com.garrato.af_pub.plans.Interactions.QuestionInteraction.QAPair(new String[]{"在吗"}, ""));
        plan.getInteractionInfo().getQuestionInteraction().addQAPair(
                new com.garrato.af_pub.plans.Interactions.QuestionInteraction.QAPair(new String[]{"这个多少钱"}, "九块九包邮"));
        CoreService service = live(plan);
        // A batch as the worker hands it on; the asking is not word for word the preset question.
        new app.live.task.TaskRunnable(service, 1, new app.kuaishou.RoomMessage[]{
            new app.kuaishou.RoomMessage("小明", 1, "这个多少钱啊")}).run();
        Stub.await(() -> server.spoken.contains("九块九包邮"));
        // The asker's name is spoken first, joined as name + 宝贝问， + the question.
        assertTrue(server.spoken.contains("小明宝贝问，这个多少钱啊"));
        Stub.await(() -> sessions().contains("这个多少钱啊：九块九包邮"));
        assertTrue(sessions().contains("这个多少钱啊：九块九包邮"));
        // The near match is cached under the wording that was asked, not under the preset
        // question.
        assertEquals("九块九包邮", service.interactionHandler.answerCache.get("这个多少钱啊"));
        // The preset question word for word is answered by the exact match.
        new app.live.task.TaskRunnable(service, 1, new app.kuaishou.RoomMessage[]{
            new app.kuaishou.RoomMessage("小红", 1, "这个多少钱")}).run();
        Stub.await(() -> sessions().contains("这个多少钱：九块九包邮"));
        assertTrue(sessions().contains("这个多少钱：九块九包邮"));
    }

    @Test
    public void bannedAndEmptyCommentsAreRecordedUnansweredAndALongFetchFailureIsListed() throws Exception {
        // The banned list is stored as one string; 假货 in the first comment is what the expected
        // [黑评] record rests on.
        context.getSharedPreferences("common_settings", 0).edit().putString("banned_words", "骗子/#/假货").commit();
        CoreService service = live(new PlanDetails("x", "试播方案", "douyin"));
        new app.live.task.TaskRunnable(service, 1, new app.kuaishou.RoomMessage[]{
            new app.kuaishou.RoomMessage("小明", 1, "卖的是假货吧"),
            new app.kuaishou.RoomMessage("小红", 1, "嗯")}).run();
        // [黑评] marks the banned comment and [忽略] the one-character 嗯; neither gets an answer.
        Stub.await(() -> sessions().contains("卖的是假货吧：[黑评]") && sessions().contains("嗯：[忽略]"));
        assertTrue(sessions().contains("卖的是假货吧：[黑评]") && sessions().contains("嗯：[忽略]"));
        // A banned comment has four of the built-in messages sent to cover it, once per batch.
        Stub.await(() -> sent("") == 4);
        assertEquals(4, sent(""));
        // A failed fetch is listed only after a minute without a good one.
        app.kuaishou.RoomMessage[] failed = {new app.kuaishou.RoomMessage(null, 5, "获取弹幕失败")};
        new app.live.task.TaskRunnable(service, 1, failed).run();
        // Within the run's first minute the failure is not listed.
        assertTrue(((java.util.List) service.overlayController.errorRecords.items).isEmpty());
        // Moving lastStartTime back 61 s puts the run past the one-minute mark without waiting.
        service.lastStartTime -= 61000;
        new app.live.task.TaskRunnable(service, 1, failed).run();
        assertEquals(1, ((java.util.List) service.overlayController.errorRecords.items).size());
    }

    /** How many room messages beginning with this text were sent. */
    private static long sent(String text) {
        // Counts DemonInteractor send log lines that begin with this text; "" matches every send.
        return logged("DemonInteractor", "Demon sendInteractionMessage: " + text).size();
    }

    @Test
    public void theRoomMessagesGoOutInTurnAtTheirInterval() throws Exception {
        PlanDetails plan = new PlanDetails("x", "试播方案", "douyin");
        plan.getInteractionInfo().getRoomMessageInteraction().addMessages(new String[]{"关注主播不迷路", "点赞过万抽奖"});
        // An interval of 1, matched by the one-second idle below.
        plan.getInteractionInfo().getRoomMessageInteraction().setMessageSendInterval(1);
        CoreService service = live(plan);
        // The first goes out 5 s after going live, the next one its interval later.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        // A queued what=6 message on workerHandler shows the next send is scheduled before the
        // clock moves on.
        Stub.await(() -> sent("关注主播不迷路") + sent("点赞过万抽奖") == 1 && service.workerHandler.hasMessages(6));
        assertEquals(1, sent("关注主播不迷路") + sent("点赞过万抽奖"));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Stub.await(() -> sent("关注主播不迷路") + sent("点赞过万抽奖") == 2);
        // Over two sends each message went out once, so they take turns rather than repeat.
        assertEquals(1, sent("关注主播不迷路"));
        assertEquals(1, sent("点赞过万抽奖"));
    }

    @Test
    public void aViewerWhoJoinsIsGreetedByName() throws Exception {
        PlanDetails plan = new PlanDetails("x", "试播方案", "douyin");
        // XXX in the script is replaced by the joining viewer's name.
        plan.getInteractionInfo().getWelcomeInteraction().addWithAudienceNameWelcomeScript("欢迎XXX来到直播间");
        CoreService service = live(plan);
        service.lastPromoTime = 0;
        new app.live.task.TaskRunnable(service, 1, new app.kuaishou.RoomMessage[]{
            new app.kuaishou.RoomMessage("小明", 2, null)}).run();
        // The overlay's status line reads on air, and its hint shows the batch.
        assertEquals("直播中", service.overlayController.statusTextView.getText().toString());
        assertEquals("小明 进入直播间", service.overlayController.hintTextView.getText().toString());
        Stub.await(() -> server.spoken.contains("欢迎小明来到直播间"));
        assertTrue(server.spoken.contains("欢迎小明来到直播间"));
    }

    @Test
    public void greetingsByNameStopAtTheDailyLimitWithinARun() throws Exception {
        // Today's lines that name a viewer have cost 195 of the 200 credits a day.
        context.getSharedPreferences("daily_interaction_usage", 0).edit()
                .putString("last_date", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(new java.util.Date()))
                .putInt("total_usage", 195).commit();
        PlanDetails plan = new PlanDetails("x", "试播方案", "douyin");
        plan.getInteractionInfo().getWelcomeInteraction().addWithAudienceNameWelcomeScript("欢迎XXX来到直播间");
        CoreService service = live(plan);
        service.lastPromoTime = 0;
        new app.live.task.TaskRunnable(service, 1, new app.kuaishou.RoomMessage[]{new app.kuaishou.RoomMessage("小明", 2, null)}).run();
        // 欢迎小明来到直播间 is 9 characters, so the count reaches 195 + 9 = 204, past the 200 limit.
        Stub.await(() -> service.voicePlayer.userNameCount == 195 + "欢迎小明来到直播间".length());
        service.lastPromoTime = 0;
        new app.live.task.TaskRunnable(service, 1, new app.kuaishou.RoomMessage[]{new app.kuaishou.RoomMessage("小红", 2, null)}).run();
        // The second greeting is therefore skipped, with one log line.
        assertTrue(logged("ScriptsPlayer", "Over daily interaction limit for interaction, skipping user name.").size() == 1);
    }

    @Test
    public void aPlanThatRewritesItsScriptsSpeaksTheRewrittenScript() throws Exception {
        PlanDetails plan = new PlanDetails("x", "试播方案", "douyin");
        withOpeningScript(plan);
        // No screen sets the ratio; a plan file carries it.
        java.lang.reflect.Field ratio = com.garrato.af_pub.plans.scripts.PlanScriptsInfo.class.getDeclaredField("rewriteRatio");
        ratio.setAccessible(true);
        // A ratio of 1 rewrites the script before it is spoken.
        ratio.setFloat(plan.getScriptsInfo(), 1f);
        live(plan);
        Stub.await(() -> server.spoken.contains("欢迎来到直播间，今天直播间给大家带来的福利不容错过"));
        assertTrue(server.spoken.contains("欢迎来到直播间，今天直播间给大家带来的福利不容错过"));
        // spoken holds whole lines, so the rewritten line containing the original text does not
        // match the bare original.
        assertTrue(!server.spoken.contains("欢迎来到直播间"));
    }

    @Test
    public void theTeleprompterOpensOnlyWithScriptsAndPausesTheSpokenScripts() throws Exception {
        app.control.FloatingWindow empty = demonstration().get().overlayController;
        // The default plan has no scripts, so the teleprompter is refused with a toast.
        empty.rootView.findViewById(com.garrato.af_pub.R.id.floatingOptionScrpits).performClick();
        assertEquals("缺少直播话术，无法使启动提词器", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // The window reads the running plan, which now has a script.
        PlanDetails plan = PlanManager.getInstance(context).getPlan(planId);
        withOpeningScript(plan);
        empty.rootView.findViewById(com.garrato.af_pub.R.id.floatingOptionScrpits).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(android.view.View.VISIBLE, empty.rootView.findViewById(com.garrato.af_pub.R.id.scriptPanelView).getVisibility());
        assertEquals(Boolean.TRUE, empty.operationButton.getTag());
        // Closed and opened again, it scrolls its lines again.
        empty.rootView.findViewById(com.garrato.af_pub.R.id.scriptPanelCloseButton).performClick();
        empty.rootView.findViewById(com.garrato.af_pub.R.id.floatingOptionScrpits).performClick();
        ShadowLooper.idleMainLooper();
        // Reopening after a close starts the scrolling again.
        assertTrue(empty.scriptPanel.autoScroll);
    }

    @Test
    public void theTeleprompterNamesTheDescribedProduct() throws Exception {
        PlanDetails plan = describing();
        app.control.FloatingWindow window = demonstration(plan).get().overlayController;
        window.rootView.findViewById(com.garrato.af_pub.R.id.floatingOptionScrpits).performClick();
        android.widget.TextView label = window.rootView.findViewById(com.garrato.af_pub.R.id.current_product_label);
        // The label is filled in after the click, so the test waits for its prefix before
        // comparing.
        Stub.await(() -> String.valueOf(label.getText()).startsWith("当前商品："));
        assertEquals("当前商品：柳州螺蛳粉", String.valueOf(label.getText()));
    }

    @Test
    public void theErrorListOpensFromTheBadgeAndClosesAgain() throws Exception {
        app.control.FloatingWindow window = demonstration().get().overlayController;
        window.errorBadge.performClick();
        android.view.View list = window.rootView.findViewById(com.garrato.af_pub.R.id.errorListRoot);
        assertEquals(android.view.View.VISIBLE, list.getVisibility());
        // The list takes the controls' place; they go INVISIBLE, not GONE.
        assertEquals(android.view.View.INVISIBLE, window.floatingContent.getVisibility());
        list.findViewById(com.garrato.af_pub.R.id.scriptPanelCloseButton).performClick();
        // Closing removes the list view from the tree, so the lookup returns null.
        assertEquals(null, window.rootView.findViewById(com.garrato.af_pub.R.id.errorListRoot));
        assertEquals(android.view.View.VISIBLE, window.errorBadge.getVisibility());
    }

    @Test
    public void choosingManualPromotionIsSavedAndAnnounced() throws Exception {
        app.control.FloatingWindow window = demonstration().get().overlayController;
        ((android.widget.RadioGroup) window.rootView.findViewById(com.garrato.af_pub.R.id.promotionModeGroup))
                .check(com.garrato.af_pub.R.id.promotionModeManual);
        // Checking the radio button alone is enough to save manual mode and show the manual panel.
        assertTrue(context.getSharedPreferences("common_settings", 0).getBoolean("if_manual_promotion_mode", false));
        assertEquals(android.view.View.VISIBLE, window.manualPromotionPanel.getVisibility());
    }

    private static void touch(android.view.View root, int action, float x, float y) {
        // Down time and event time are both 0; the event goes straight to the root's touch
        // listener, not through view dispatch.
        android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, action, x, y, 0);
        Shadows.shadowOf(root).getOnTouchListener().onTouch(root, event);
    }

    @Test
    public void theWindowIsDraggedAndATapSwitchesItsSize() throws Exception {
        app.control.FloatingWindow window = demonstration().get().overlayController;
        int x = window.windowParams.x;
        int y = window.windowParams.y;
        // A drag from (300, 300) to (240, 380): dx = −60, dy = +80.
        touch(window.rootView, android.view.MotionEvent.ACTION_DOWN, 300, 300);
        touch(window.rootView, android.view.MotionEvent.ACTION_MOVE, 240, 380);
        touch(window.rootView, android.view.MotionEvent.ACTION_UP, 240, 380);
        // The window sits at the top end, so moving left raises x.
        assertEquals(x + 60, window.windowParams.x);
        // The new y, y + 80, is saved to floating_win_y.
        assertEquals(y + 80, context.getSharedPreferences("common_settings", 0).getInt("floating_win_y", -1));
        assertEquals(app.control.TextSize.small, window.displaySize);

        // Three taps at one point with no movement; each switches the size.
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            touch(window.rootView, android.view.MotionEvent.ACTION_DOWN, 300, 300);
            touch(window.rootView, android.view.MotionEvent.ACTION_UP, 300, 300);
            shown[i] = window.displaySize + " " + window.floatingContent.getVisibility() + " " + window.embeddedView.getTranslationX();
        }
        // Medium shows the controls, large the interactor's page, then back to small.
        assertEquals("medium 0 9999.0", shown[0]);
        assertEquals("large 8 0.0", shown[1]);
        assertEquals("small 8 9999.0", shown[2]);
    }

    @Test
    public void theVolumeSlidersSetTheVoiceAndTheMusicVolume() throws Exception {
        PlanDetails plan = new PlanDetails("x", "试播方案", "douyin");
        plan.setVoice("7", "女声", "female");
        plan.getInteractionInfo().setBgMusicDir(android.net.Uri.parse(
                "content://com.android.externalstorage.documents/tree/primary%3AMusic"));
        CoreService service = demonstration(plan).get();
        android.view.View root = service.overlayController.rootView;
        ((android.widget.SeekBar) root.findViewById(com.garrato.af_pub.R.id.vocalVolumeSeekBar)).setProgress(45);
        ((android.widget.SeekBar) root.findViewById(com.garrato.af_pub.R.id.musicVolumeSeekBar)).setProgress(60);
        // Idling 200 ms lets the work posted by the slider changes run.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("45%", ((android.widget.TextView) root.findViewById(com.garrato.af_pub.R.id.vocalVolumeTextView)).getText().toString());
        // The voice volume lands both on the speech player and in the vocal_volume preference; the
        // music volume on playerHolder and in music_volume.
        assertEquals(0.45f, service.voicePlayer.speechPlayer.volume, 0.001f);
        assertEquals(0.45f, context.getSharedPreferences("common_settings", 0).getFloat("vocal_volume", 0), 0.001f);
        assertEquals(0.6f, service.playerHolder.volume, 0.001f);
        assertEquals(0.6f, context.getSharedPreferences("common_settings", 0).getFloat("music_volume", 0), 0.001f);
    }

    @Test
    public void theVolumeKeyPausesTheVoiceOnceTheSwitchIsOnForAPremiumAccountWithTheService() throws Exception {
        CoreService service = demonstration().get();
        android.widget.Switch hardKey = service.overlayController.rootView.findViewById(com.garrato.af_pub.R.id.floatingOptionHardKeyMute);
        com.garrato.af_pub.floating_window.VolumeKeyService keys =
                Robolectric.buildService(com.garrato.af_pub.floating_window.VolumeKeyService.class).create().get();
        android.view.KeyEvent up = new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_VOLUME_UP);
        hardKey.setChecked(true);
        // The first try is refused with a toast: the switch turns back off and the key is not
        // consumed.
        assertEquals(context.getString(2131755083), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!hardKey.isChecked() && !keys.onKeyEvent(up));

        // account_type 2 is stored, and the key service is listed as an enabled accessibility
        // service, before the second try.
        context.getSharedPreferences("account_info", 0).edit().putInt("account_type", 2).commit();
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new android.content.ComponentName(context, com.garrato.af_pub.floating_window.VolumeKeyService.class).flattenToString());
        hardKey.setChecked(true);
        assertTrue(keys.onKeyEvent(up));
        ShadowLooper.idleMainLooper();
        assertTrue(service.teleprompterMode);
        // The button now offers to resume the voice, matching teleprompterMode.
        assertEquals("恢复智能语音", ((android.widget.TextView) service.overlayController.operationButton).getText().toString());
    }

    @Test
    public void theManualPromotionRuleIsEditedRefusedWhenMalformedAndSavedForTheRun() throws Exception {
        CoreService service = demonstration().get();
        android.view.View panel = service.overlayController.manualPromotionPanel;
        android.widget.EditText rule = panel.findViewById(com.garrato.af_pub.R.id.promotionScriptEdit);
        android.widget.TextView edit = panel.findViewById(com.garrato.af_pub.R.id.promotionEditButton);
        ((android.widget.RadioGroup) service.overlayController.rootView.findViewById(com.garrato.af_pub.R.id.promotionModeGroup))
                .check(com.garrato.af_pub.R.id.promotionModeManual);
        edit.performClick();
        assertEquals("保存", edit.getText().toString());
        assertTrue(rule.isEnabled());
        // 3-1 runs backwards and is refused with a toast.
        rule.setText("3-1");
        edit.performClick();
        assertEquals("您输入的商品链接号无效，请检查后重新输入", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Surrounding spaces are trimmed before saving, and 1-3,5 expands to positions 1, 2, 3 and
        // 5.
        rule.setText(" 1-3,5 ");
        edit.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("编辑", edit.getText().toString());
        assertEquals("1-3,5", context.getSharedPreferences("common_settings", 0).getString("promotion_rule", null));
        assertEquals("[1, 2, 3, 5]", java.util.Arrays.toString(service.manualPromotionIds));
    }

    @Test
    public void theDetailsSendBatchCommentsForPremiumAccountsReloadThePageAndSaveTheVibration() throws Exception {
        CoreService service = live(new PlanDetails("x", "试播方案", "douyin"));
        android.view.View root = service.overlayController.rootView;
        root.findViewById(com.garrato.af_pub.R.id.fwp_links_hint).performClick();
        assertEquals(android.view.View.VISIBLE, root.findViewById(com.garrato.af_pub.R.id.fwp_details).getVisibility());
        android.view.View batch = root.findViewById(com.garrato.af_pub.R.id.fwp_btn_batch);
        // A non-premium account gets the ver_prem toast and nothing is sent.
        batch.performClick();
        assertEquals(context.getString(com.garrato.af_pub.R.string.ver_prem), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        context.getSharedPreferences("account_info", 0).edit().putInt("account_type", 2).commit();
        // Two clicks as account type 2; the last toast is ver_dis.
        batch.performClick();
        batch.performClick();
        assertEquals(context.getString(com.garrato.af_pub.R.string.ver_dis), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        // Four built-in messages go out, counted through the demo send log.
        Stub.await(() -> sent("") == 4);
        assertEquals(4, sent(""));

        root.findViewById(com.garrato.af_pub.R.id.fwp_vibrate_on_change).performClick();
        assertTrue(context.getSharedPreferences("common_settings", 0).getBoolean("vibrate_when_intro_product_change", false));
        // The report button leaves a restart pending.
        root.findViewById(com.garrato.af_pub.R.id.fwp_btn_report).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(service.restartPending);
    }

    @Test
    public void pickingAProductTagLimitsTheDescriptionsSpokenToIt() throws Exception {
        PlanDetails plan = new PlanDetails("x", "试播方案", "douyin");
        com.garrato.af_pub.plans.scripts.ProductDescriptionScripts descriptions =
                new com.garrato.af_pub.plans.scripts.ProductDescriptionScripts(1, 1);
        descriptions.appendScripts(new String[][]{{"干脆面香辣酥脆", "", "干脆面", ""}, {"酸辣粉爽滑劲道", "", "酸辣粉", ""}});
        plan.getScriptsInfo().addBlock(descriptions);
        plan.setVoice("7", "女声", "female");
        CoreService service = demonstration(plan).get();
        android.widget.Spinner products = service.overlayController.rootView.findViewById(com.garrato.af_pub.R.id.introProductsSpinner);
        // Two product names plus one more entry.
        assertEquals(3, products.getCount());
        // Laying out before and after setSelection lets the Spinner deliver the selection.
        Screens.laidOut(service.overlayController.rootView);
        // Index 2 is 酸辣粉, as the assertion below shows.
        products.setSelection(2);
        Screens.laidOut(service.overlayController.rootView);
        ShadowLooper.idleMainLooper();
        // Only the chosen product's description is left in the block.
        Object[] spoken = service.voicePlayer.scriptsLoader.descBlock.items;
        assertEquals(1, spoken.length);
        assertEquals("酸辣粉爽滑劲道", ((app.audio.rewrite.ProductDescItem) spoken[0]).text);
    }

    @Test
    public void theVibrationSwitchVibratesOnlyWhenTheDescribedProductChanges() throws Exception {
        PlanDetails plan = new PlanDetails("x", "试播方案", "douyin");
        com.garrato.af_pub.plans.scripts.ProductDescriptionScripts descriptions =
                new com.garrato.af_pub.plans.scripts.ProductDescriptionScripts(1, 1);
        descriptions.appendScripts(new String[][]{{"干脆面香辣酥脆", "", "干脆面", ""}});
        plan.getScriptsInfo().addBlock(descriptions);
        app.control.FloatingWindow window = demonstration(plan).get().overlayController;
        window.rootView.findViewById(com.garrato.af_pub.R.id.fwp_links_hint).performClick();
        window.rootView.findViewById(com.garrato.af_pub.R.id.fwp_vibrate_on_change).performClick();
        // The first 干脆面 update sets the current product. The vibrator is reset after it, so only
        // later changes count.
        window.updateSpeechStatus("干脆面", true);
        org.robolectric.shadows.ShadowVibrator vibrator = Shadows.shadowOf(context.getSystemService(android.os.Vibrator.class));
        org.robolectric.shadows.ShadowVibrator.reset();
        window.updateSpeechStatus("干脆面", true);
        assertTrue(!vibrator.isVibrating());
        window.updateSpeechStatus("酸辣粉", true);
        assertTrue(vibrator.isVibrating());
    }

    /** A music folder with two tracks and a subfolder, as the documents provider lists it. */
    public static class MusicFolder extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its uri, returns the same three document ids, one column per
            // row, in a cursor built with the caller's projection.
            android.database.MatrixCursor children = new android.database.MatrixCursor(projection);
            for (String id : new String[]{"primary:Music/a.mp3", "primary:Music/b.mp3", "primary:Music/old"}) {
                children.addRow(new Object[]{id});
            }
            return children;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Type is chosen by suffix: the two .mp3 ids are audio/mpeg, and old is a directory.
            return uri.toString().endsWith("mp3") ? "audio/mpeg" : android.provider.DocumentsContract.Document.MIME_TYPE_DIR;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theChosenMusicFolderAndTheAmbientSoundPlayOnceLive() throws Exception {
        Robolectric.setupContentProvider(MusicFolder.class, "com.android.externalstorage.documents");
        PlanDetails plan = new PlanDetails("x", "试播方案", "douyin");
        plan.getInteractionInfo().setBgMusicDir(android.net.Uri.parse(
                "content://com.android.externalstorage.documents/tree/primary%3AMusic"));
        CoreService service = live(plan);
        // The subfolder is left out; one of the two tracks plays.
        assertEquals(2, service.playerHolder.uris.length);
        String playing = service.playerHolder.player.getCurrentMediaItem().localConfiguration.uri.toString();
        assertTrue(playing, playing.endsWith("a.mp3") || playing.endsWith("b.mp3"));
        assertTrue(service.playerHolder.player.getPlayWhenReady());
        // The ambient sound plays softly under it.
        androidx.media3.exoplayer.ExoPlayer ambient = service.heartbeatTimer.player;
        assertEquals("asset:///audios/env.aac", ambient.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(ambient.getPlayWhenReady());
        // The ambient track plays at 0.05 volume.
        assertEquals(0.05f, ambient.getVolume(), 0.001f);
    }

    private static java.util.List<String> logged(String tag, String start) {
        // Messages of the tag that start with the text, in the order they were logged.
        return org.robolectric.shadows.ShadowLog.getLogsForTag(tag).stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith(start)).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void theDescribedProductIsPromotedFromTheCartByItsNearestTitle() throws Exception {
        PlanDetails plan = describing();
        CoreService service = live(plan);
        // Waits for the cart info and the title vectors before moving the clock.
        Stub.await(() -> service.promotionInfo != null && service.scriptScheduler.titleVectors != null);
        // Ten seconds after the product is described, the matcher picks it from the cart.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        Stub.await(() -> !logged("PromotionMatcher", "Best match for 柳州螺蛳粉").isEmpty());
        String match = logged("PromotionMatcher", "Best match for 柳州螺蛳粉").get(0);
        // The match only has to contain 柳州 and then 螺蛳粉, since the cart title it picks may carry
        // more words.
        assertTrue(match, match.matches("Best match for 柳州螺蛳粉: .*柳州.*螺蛳粉.*"));
    }

    @Test
    public void theManualRulePromotesItsPositionsInTurn() throws Exception {
        context.getSharedPreferences("common_settings", 0).edit()
                .putBoolean("if_manual_promotion_mode", true).putString("promotion_rule", "2-3").commit();
        CoreService service = live(new PlanDetails("x", "试播方案", "douyin"));
        StringBuilder positions = new StringBuilder();
        // Each round moves 10 s, then waits until one more promotion is logged and the next one
        // (what=4) is queued.
        for (int i = 0; i < 3; i++) {
            int done = i + 1;
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
            Stub.await(() -> logged("DebugDemonInteractor", "Promote by position").size() == done && service.workerHandler.hasMessages(4));
        }
        // Rule 2-3 gives positions 2 and 3, then starts over at 2.
        assertEquals("[Promote by position: 2, Promote by position: 3, Promote by position: 2]",
                logged("DebugDemonInteractor", "Promote by position").toString());
    }

    @Test
    public void thePlansTabMarksTheRunningPlanUntilItStops() throws Exception {
        CoreService service = demonstration().get();
        // The tab asks the running service through its binder.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(context, CoreService.class), service.onBind(new Intent()));
        com.garrato.af_pub.activity.HomeActivity home = Robolectric.buildActivity(com.garrato.af_pub.activity.HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        com.garrato.af_pub.fragment.HomeFragmentPlan plans =
                (com.garrato.af_pub.fragment.HomeFragmentPlan) home.getSupportFragmentManager().getFragments().get(0);
        assertEquals(planId, plans.planAdapter.runningPlanId);
        service.handleStop();
        // After the stop, activePlanId becomes the empty string, not null.
        Stub.await(() -> "".equals(plans.activePlanId));
        assertEquals("", plans.activePlanId);
    }

    /** Moves the demonstration room to a step of its state cycle and lets the next state check run. */
    private static void nextCheckAt(CoreService service, int step, java.util.function.BooleanSupplier then) throws Exception {
        ((app.kuaishou.DemonInteractor) service.currentPlayer).step = step;
        // Three simulated seconds let the next state check run.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // Also waits for the following check (what=2) to be queued, so the next call starts from a
        // settled state.
        Stub.await(() -> then.getAsBoolean() && service.workerHandler != null && service.workerHandler.hasMessages(2));
        assertTrue(then.getAsBoolean());
    }

    @Test
    public void aStateCheckErrorIsListedUntilTheRoomIsSeenAgainAndGoingOffAirClosesTheSession() throws Exception {
        CoreService service = live(new PlanDetails("x", "试播方案", "douyin"));
        java.util.List errors = (java.util.List) service.overlayController.errorRecords.items;
        // Step 19 is expected to leave exactly one error record, with code 2.
        nextCheckAt(service, 19, () -> errors.size() == 1 && ((app.control.TimestampedItem) errors.get(0)).code == 2);
        // Step 39 clears it again.
        nextCheckAt(service, 39, errors::isEmpty);
        // Step 69 ends the session, and the status line reads 未开播.
        nextCheckAt(service, 69, () -> service.webSession == null);
        assertEquals("未开播", service.overlayController.statusTextView.getText().toString());
    }
}
