/*
 * Exercises the plan's interaction editing screens under Robolectric: each test adds, edits or
 * deletes welcome lines, Q&A pairs, room messages, word replacements or banned words through the
 * screens' dialogs, then reads the result back from PlanManager or shared preferences. setUp
 * stores one plan, and the welcome and info helpers fetch its interaction data afresh on each
 * call, so every assertion sees what the screens have saved. Screens open in edit mode through
 * edit, except in the create-chain tests, which set pageType to create and use goesOn to walk from
 * the welcome step to the voice screen. The two tests that need the network start their own stub
 * server and stop it in finally.
 */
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
    /**
     * Id of the plan stored in setUp; each screen intent built by edit carries it as planId.
     */
    private String planId;

    @Before
    public void setUp() throws Exception {
        Plans.resetStore();
        context = RuntimeEnvironment.getApplication();
        planId = Plans.add(new PlanDetails("x", "互动方案", "douyin"));
    }

    /**
     * Read from PlanManager on each call rather than held, so it reflects what the screens have
     * saved since the last call.
     */
    private WelcomeInteraction welcome() {
        return PlanManager.getInstance(context).getPlan(planId).getInteractionInfo().getWelcomeInteraction();
    }

    /** The screen's list, laid out so that its rows exist. */
    private static android.widget.ListView rows(android.app.Activity screen, int id) {
        return Screens.laidOut(screen.findViewById(id));
    }

    /**
     * Edit-mode intent for the plan; the create-chain tests put pageType again with create, which
     * replaces this value because an intent holds one value per key.
     */
    private Intent edit(Class<?> screen) {
        return new Intent(context, screen).putExtra("planId", planId).putExtra("pageType", "edit");
    }

    @Test
    public void theOverviewCountsAndOpensTheWelcomeEditor() {
        welcome().addWithoutAudienceNameWelcomeScript("欢迎欢迎");
        OverviewInteractionActivity overview = Robolectric.buildActivity(OverviewInteractionActivity.class, edit(OverviewInteractionActivity.class)).setup().get();
        // One welcome line was added before the screen opened, so the count text must mention 1.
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
            // Each pass adds one line through the without-name dialog, so the stored list keeps
            // the lines in the order they were typed.
            screen.findViewById(R.id.button_plan_detail_interaction_welcome_without_name).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.field_plan_detail_edit_input)).setText(line);
            dialog.findViewById(R.id.button_plan_edit_confirm).performClick();
        }
        assertArrayEquals(new String[]{"第一句", "第二句"}, welcome().getWithoutAudienceNameWelcomeScripts());
        LinearLayout rows = screen.findViewById(R.id.sublist_plan_detail_interaction_welcome_without_name);
        // Deleting row 0 removes the first line typed and leaves the second, and the row view is
        // dropped from the layout as well.
        rows.getChildAt(0).findViewById(R.id.button_plan_detail_edit_list_item_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the positive click's queued work before the stored list and the row count are
        // checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[]{"第二句"}, welcome().getWithoutAudienceNameWelcomeScripts());
        assertEquals(1, rows.getChildCount());
    }

    /**
     * The plan's whole interaction data, fetched afresh on each call like welcome.
     */
    private com.garrato.af_pub.plans.Interactions.PlanInteractionInfo info() {
        return PlanManager.getInstance(context).getPlan(planId).getInteractionInfo();
    }

    @Test
    public void aRecommendedQaPairIsLoadedAndAddedToThePlan() throws Exception {
        // Started inside the test, with stop in finally, since only this test and the
        // voice-preview test need the stub server.
        stubs.StubServer server = Stub.signedIn();
        try {
            com.garrato.af_pub.activity.InteractionQuestionActivity screen = Robolectric.buildActivity(
                    com.garrato.af_pub.activity.InteractionQuestionActivity.class, edit(com.garrato.af_pub.activity.InteractionQuestionActivity.class)).setup().get();
            screen.findViewById(R.id.arm_interaction_question_references).performClick();
            // The reference screen is built from the intent the question screen started for a
            // result, so it gets the same extras.
            com.garrato.af_pub.activity.ReferenceQaActivity reference = Robolectric.buildActivity(com.garrato.af_pub.activity.ReferenceQaActivity.class,
                    Shadows.shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
            Stub.await(() -> reference.listView.getAdapter() != null);
            // The recommended-list request must be the last one the stub server logged.
            assertEquals("/api/scheme/listRecommendQa/1", server.requests.get(server.requests.size() - 1));
            Screens.laidOut(reference.listView);
            assertEquals(2, reference.listView.getAdapter().getCount());
            // Clicks the second of the two recommended rows, which opens the dialog for that pair.
            reference.listView.getChildAt(1).findViewById(R.id.sheet_item_qaIndex_label).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A question row added with the dialog's ＋ is saved with the pair's own.
            dialog.findViewById(R.id.qa_add_question_icon).performClick();
            // Row 0 holds the pair's own question and row 1 is the one the ＋ just added, which
            // gets the typed text.
            LinearLayout rows = dialog.findViewById(R.id.qa_questions_container);
            ((EditText) rows.getChildAt(1).findViewById(R.id.eqe_editable_question)).setText("几天能到");
            dialog.findViewById(R.id.dialogConfirm).performClick();
            com.garrato.af_pub.plans.Interactions.QuestionInteraction.QAPair[] pairs = info().getQuestionInteraction().getQAPairs();
            // The confirmed pair is stored as a single pair, its own question first and the added
            // one after it.
            assertEquals(1, pairs.length);
            assertArrayEquals(new String[]{"发什么快递", "几天能到"}, pairs[0].questions);
            assertEquals("默认发中通，偏远地区发邮政", pairs[0].answer);
        } finally {
            // Stops the stub server even when an assertion above fails.
            server.stop();
        }
    }

    @Test
    public void theMusicFolderPickedIsShownAndSavedToThePlan() throws Exception {
        org.robolectric.android.controller.ActivityController<com.garrato.af_pub.activity.InteractionBgmActivity> controller =
                Robolectric.buildActivity(com.garrato.af_pub.activity.InteractionBgmActivity.class,
                        edit(com.garrato.af_pub.activity.InteractionBgmActivity.class)).setup();
        com.garrato.af_pub.activity.InteractionBgmActivity screen = controller.get();
        // The folder button, looked up by raw resource id, starts the system folder picker for a
        // result.
        screen.findViewById(2131231468).performClick();
        Intent picker = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        android.net.Uri folder = android.net.Uri.parse("content://com.android.externalstorage.documents/tree/primary:Music/bgm");
        // The picker's result is handed back through the shadow; for the tree id primary:Music/bgm
        // the screen shows Music/bgm.
        Shadows.shadowOf(screen).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(folder));
        assertEquals("Music/bgm", screen.pathTextView.getText().toString());
        // The pause comes before the store reset, and the plan is read only after both, so the
        // picked folder must be in the plan once the screen has paused.
        controller.pause();
        Plans.resetStore();
        assertEquals(folder, info().getBgMusicDir());
    }

    @Test
    public void theCreateChainGoesFromWelcomeThroughEachStepToVoices() {
        // Both welcome kinds and the gift and like thank-you lines are filled in first, so those
        // two steps count as complete and go on without asking.
        welcome().addWithAudienceNameWelcomeScript("欢迎XXX");
        welcome().addWithoutAudienceNameWelcomeScript("欢迎欢迎");
        com.garrato.af_pub.plans.Interactions.ThankfulInteraction thanks =
                PlanManager.getInstance(context).getPlan(planId).getInteractionInfo().getThankfulInteraction();
        thanks.addWithAudienceNameGiftScript("谢谢XXX的礼物");
        thanks.addWithAudienceNameLikeScript("谢谢XXX的点赞");
        Intent intent = edit(InteractionWelcomeActivity.class).putExtra("pageType", "create");
        // The chain starts from the welcome step with pageType create; goesOn checks that each
        // later intent keeps that value.
        android.app.Activity step = Robolectric.buildActivity(InteractionWelcomeActivity.class, intent).setup().get();
        // Complete steps go straight on.
        step = goesOn(step, R.id.button_activity_finish, false, com.garrato.af_pub.activity.InteractionThankfulActivity.class);
        step = goesOn(step, R.id.button_activity_finish, false, com.garrato.af_pub.activity.InteractionQuestionActivity.class);
        // The next two steps have no lines yet, so each asks before it goes on.
        step = goesOn(step, R.id.save, true, com.garrato.af_pub.activity.InteractionMessageActivity.class);
        step = goesOn(step, R.id.save, true, com.garrato.af_pub.activity.InteractionBgmActivity.class);
        // The music step's last button, looked up by raw resource id, leads to the voice screen.
        step.findViewById(2131231470).performClick();
        assertEquals(com.garrato.af_pub.activity.VoiceActivity.class.getName(),
                Shadows.shadowOf(step).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void incompleteWelcomeAndThankYouStepsGoOnOnceTheSaveIsConfirmed() {
        Intent intent = edit(InteractionWelcomeActivity.class).putExtra("pageType", "create");
        android.app.Activity step = Robolectric.buildActivity(InteractionWelcomeActivity.class, intent).setup().get();
        // With nothing added, even the welcome and thank-you steps ask before going on.
        step = goesOn(step, R.id.button_activity_finish, true, com.garrato.af_pub.activity.InteractionThankfulActivity.class);
        goesOn(step, R.id.button_activity_finish, true, com.garrato.af_pub.activity.InteractionQuestionActivity.class);
    }

    /** Saves a step of the create chain, confirming the save when the step asks, and opens the step it goes on to. */
    private static android.app.Activity goesOn(android.app.Activity step, int save, boolean asks, Class<? extends android.app.Activity> next) {
        // Clicked before any confirmation, so a step that asks records its next activity only
        // after Screens.confirm has run.
        step.findViewById(save).performClick();
        if (asks) {
            Screens.confirm();
        }
        // Robolectric records the next screen's intent instead of launching it, so the test reads
        // it from the step's shadow.
        Intent intent = Shadows.shadowOf(step).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        assertEquals("create", intent.getStringExtra("pageType"));
        // The next step is built from the very intent the previous step started, so planId and
        // pageType pass down the chain.
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    @Test
    public void anAnswerIsPreviewedByVoiceOnlyWithVoiceCredits() throws Exception {
        stubs.StubServer server = Stub.signedIn();
        try {
            // The plan speaks with a chosen voice (the voices screen's job).
            PlanManager.getInstance(context).getPlan(planId).setVoice("7", "女声", null);
            info().getQuestionInteraction().addQAPair(new com.garrato.af_pub.plans.Interactions.QuestionInteraction.QAPair(
                    new String[]{"怎么发货"}, "顺丰包邮"));
            com.garrato.af_pub.activity.InteractionQuestionActivity screen = Robolectric.buildActivity(
                    com.garrato.af_pub.activity.InteractionQuestionActivity.class, edit(com.garrato.af_pub.activity.InteractionQuestionActivity.class)).setup().get();
            // Opens the only pair's editor through its row arrow, after rows has laid the list out
            // so the row view exists.
            rows(screen, R.id.listview).getChildAt(0).findViewById(R.id.view_detail_arrow).performClick();
            Dialog editor = ShadowDialog.getLatestDialog();
            android.widget.TextView answer = editor.findViewById(R.id.adil_text);
            // The voice button asks for confirmation first, and this first try is expected to end
            // in the low-credit toast.
            editor.findViewById(R.id.adil_image).performClick();
            Screens.confirm();
            Stub.await(() -> "语音点数不足，无法生成语音,建议您及时补足语音点数。".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
            assertEquals("语音点数不足，无法生成语音,建议您及时补足语音点数。", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            // With 100 credits on the stub server, the same request is expected to go through.
            server.voiceCredits = 100;
            editor.findViewById(R.id.adil_image).performClick();
            Screens.confirm();
            // The answer text turns black once its voice has been made, so the test waits for that
            // colour.
            Stub.await(() -> answer.getCurrentTextColor() == android.graphics.Color.BLACK);
            assertEquals(android.graphics.Color.BLACK, answer.getCurrentTextColor());
            // Credits drop by the answer's length: 顺丰包邮 is 4 characters, so 100 becomes 96.
            assertEquals(100 - "顺丰包邮".length(), server.voiceCredits);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aQaPairWithSeveralQuestionsIsAddedEditedAndDeleted() {
        com.garrato.af_pub.activity.InteractionQuestionActivity screen = Robolectric.buildActivity(
                com.garrato.af_pub.activity.InteractionQuestionActivity.class, edit(com.garrato.af_pub.activity.InteractionQuestionActivity.class)).setup().get();
        // The add dialog opens with one question row, and one click on its add icon makes two,
        // rows 0 and 1.
        screen.findViewById(R.id.arm_interaction_question_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.qec_add_question).performClick();
        LinearLayout questions = dialog.findViewById(R.id.qec_question_list);
        ((EditText) questions.getChildAt(0).findViewById(R.id.eqe_editable_question)).setText("怎么发货");
        ((EditText) questions.getChildAt(1).findViewById(R.id.eqe_editable_question)).setText("多久到");
        ((EditText) dialog.findViewById(R.id.qec_editable_answer)).setText("顺丰包邮，两天到");
        // Saving stores a single pair holding both questions in the order of their rows.
        dialog.findViewById(R.id.save).performClick();
        com.garrato.af_pub.plans.Interactions.QuestionInteraction.QAPair[] pairs = info().getQuestionInteraction().getQAPairs();
        assertEquals(1, pairs.length);
        assertArrayEquals(new String[]{"怎么发货", "多久到"}, pairs[0].questions);
        assertEquals("顺丰包邮，两天到", pairs[0].answer);

        // The row's arrow opens the pair filled in and saves it in place; its remove icon asks first.
        android.widget.ListView rows = rows(screen, R.id.listview);
        rows.getChildAt(0).findViewById(R.id.view_detail_arrow).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("顺丰包邮，两天到", ((EditText) dialog.findViewById(R.id.qec_editable_answer)).getText().toString());
        ((EditText) dialog.findViewById(R.id.qec_editable_answer)).setText("中通包邮");
        // Saving from the row's editor replaces the pair in place: still one pair, the same
        // questions, the new answer.
        dialog.findViewById(R.id.save).performClick();
        pairs = info().getQuestionInteraction().getQAPairs();
        assertEquals(1, pairs.length);
        assertArrayEquals(new String[]{"怎么发货", "多久到"}, pairs[0].questions);
        assertEquals("中通包邮", pairs[0].answer);
        // The list is laid out again after the edit so its rows match the changed data before a
        // row's icon is clicked.
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(0).findViewById(R.id.item_remove_icon).performClick();
        Screens.confirm();
        pairs = info().getQuestionInteraction().getQAPairs();
        // After the last pair is removed the array may be null or empty, and both count as zero.
        assertEquals(0, pairs == null ? 0 : pairs.length);
    }

    @Test
    public void roomMessagesAreAddedEditedAndDeletedAndAnEmptyOneRefused() {
        com.garrato.af_pub.activity.InteractionMessageActivity screen = Robolectric.buildActivity(
                com.garrato.af_pub.activity.InteractionMessageActivity.class, edit(com.garrato.af_pub.activity.InteractionMessageActivity.class)).setup().get();
        screen.findViewById(R.id.arm_interaction_message_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with an empty field must store nothing.
        dialog.findViewById(R.id.ece_desc_positive_button).performClick();
        assertEquals(0, info().getRoomMessageInteraction().getMessages() == null ? 0 : info().getRoomMessageInteraction().getMessages().length);
        ((EditText) dialog.findViewById(R.id.ece_plan_describe)).setText("欢迎来到直播间");
        // The same dialog accepts the text once the field is filled in.
        dialog.findViewById(R.id.ece_desc_positive_button).performClick();
        assertArrayEquals(new String[]{"欢迎来到直播间"}, info().getRoomMessageInteraction().getMessages());
        screen.findViewById(R.id.arm_interaction_message_add).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ece_plan_describe)).setText("点点关注");
        dialog.findViewById(R.id.ece_desc_positive_button).performClick();

        // Rows show the newest line first. A row's edit opens its line filled in and saves it in place;
        // its delete asks, then removes it.
        android.widget.ListView rows = rows(screen, R.id.listview);
        // Row 0 is therefore the second message added.
        rows.getChildAt(0).findViewById(R.id.item_edit_button).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("点点关注", ((EditText) dialog.findViewById(R.id.ece_plan_describe)).getText().toString());
        ((EditText) dialog.findViewById(R.id.ece_plan_describe)).setText("点点关注不迷路");
        dialog.findViewById(R.id.ece_desc_positive_button).performClick();
        // The edit replaced the message in place, and storage keeps the oldest message first.
        assertArrayEquals(new String[]{"欢迎来到直播间", "点点关注不迷路"}, info().getRoomMessageInteraction().getMessages());
        rows.layout(0, 0, 1080, 1920);
        // Row 1 is the oldest message, so deleting it leaves only the edited one.
        rows.getChildAt(1).findViewById(R.id.item_delete_button).performClick();
        Screens.confirm();
        assertArrayEquals(new String[]{"点点关注不迷路"}, info().getRoomMessageInteraction().getMessages());
    }

    @Test
    public void aWordReplacementIsAddedEditedAndDeleted() {
        Intent intent = edit(com.garrato.af_pub.activity.ReplaceQASensitiveWord.class);
        com.garrato.af_pub.activity.ReplaceQASensitiveWord screen = Robolectric.buildActivity(
                com.garrato.af_pub.activity.ReplaceQASensitiveWord.class, intent).setup().get();
        screen.findViewById(R.id.add_word_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.target_input)).setText("实惠");
        LinearLayout words = dialog.findViewById(R.id.word_container_layout);
        ((EditText) words.getChildAt(0).findViewById(R.id.word_input)).setText("便宜");
        // Saving stores one pair that maps the target word to the words typed in the rows under
        // it.
        dialog.findViewById(R.id.save_btn).performClick();
        com.garrato.af_pub.plans.Interactions.QuestionInteraction.ManyToOneStringPair[] pairs =
                info().getQuestionInteraction().getWordReplacements();
        assertEquals(1, pairs.length);
        assertEquals("实惠", pairs[0].one);
        assertArrayEquals(new String[]{"便宜"}, pairs[0].many);

        android.widget.ListView rows = rows(screen, R.id.list_view);
        rows.getChildAt(0).findViewById(R.id.view_detail_arrow).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("实惠", ((EditText) dialog.findViewById(R.id.target_input)).getText().toString());
        ((EditText) dialog.findViewById(R.id.target_input)).setText("划算");
        // Changing only the target leaves the word list as it was.
        dialog.findViewById(R.id.save_btn).performClick();
        pairs = info().getQuestionInteraction().getWordReplacements();
        assertEquals(1, pairs.length);
        assertEquals("划算", pairs[0].one);
        assertArrayEquals(new String[]{"便宜"}, pairs[0].many);
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(0).findViewById(R.id.item_remove_icon).performClick();
        Screens.confirm();
        pairs = info().getQuestionInteraction().getWordReplacements();
        // As with the other lists, an emptied list may come back null.
        assertEquals(0, pairs == null ? 0 : pairs.length);
    }

    @Test
    public void bannedWordsAreAddedEditedAndDeletedAndDuplicatesRefused() {
        // Built without an intent: the banned words are app-wide settings kept in the
        // common_settings preferences, not in the plan.
        com.garrato.af_pub.activity.MuteWordsActivity screen = Robolectric.buildActivity(
                com.garrato.af_pub.activity.MuteWordsActivity.class).setup().get();
        screen.findViewById(R.id.button_activity_main_floating_action_add).performClick();
        // The dialog is looked up only after the main looper has run the work the click queued.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.field_mute_settings_word_content)).setText("垃圾");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // A single word is stored as it is; later checks show several words joined by /#/.
        assertEquals("垃圾", context.getSharedPreferences("common_settings", Context.MODE_PRIVATE).getString("banned_words", null));
        // A word already listed is refused, added or edited.
        screen.findViewById(R.id.button_activity_main_floating_action_add).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText word = dialog.findViewById(R.id.field_mute_settings_word_content);
        word.setText("垃圾");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The refused word leaves the dialog open with an error on its field, so the same field is
        // reused for the next word.
        assertEquals("不能重复添加", word.getError().toString());
        word.setText("骗子");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        android.widget.ListView rows = rows(screen, R.id.list_settings_mute_words);
        rows.getChildAt(0).findViewById(R.id.view_detail_arrow).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.field_mute_settings_word_content)).setText("辣鸡");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Row 0 held the first word added, so editing it to 辣鸡 keeps it ahead of 骗子.
        assertEquals("辣鸡/#/骗子", context.getSharedPreferences("common_settings", Context.MODE_PRIVATE).getString("banned_words", null));
        // The list is fetched and laid out again so its rows match the edited data; row 1 is 骗子.
        rows(screen, R.id.list_settings_mute_words).getChildAt(1).findViewById(R.id.item_remove_icon).performClick();
        Screens.confirm();
        assertEquals("辣鸡", context.getSharedPreferences("common_settings", Context.MODE_PRIVATE).getString("banned_words", null));

        ((android.widget.CompoundButton) screen.findViewById(R.id.switch_settings_mute_settings_comments)).setChecked(false);
        // The default true makes this check fail unless the switch wrote false.
        assertEquals(false, context.getSharedPreferences("common_settings", Context.MODE_PRIVATE).getBoolean("auto_purify_comments", true));
    }
}
