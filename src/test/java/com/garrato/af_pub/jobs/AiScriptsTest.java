/*
 * Runs the AI script screens end to end under Robolectric against a stub server. Each test starts
 * from a reset plan store and a new plan, opens a block editor with the extras the overview sends,
 * and follows the intent it starts to the generator. It then asks for a count through the
 * generator's dialog, waits for the results, and checks which server paths were hit and what the
 * plan's block holds after adopting. The helpers share the current plan id and server. Tests idle
 * the main looper by hand where screens post work, and call Stub.await where results arrive off
 * the main thread.
 */
package com.garrato.af_pub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.AiTransitionScriptsActivity;
import com.garrato.af_pub.activity.ScriptsTransitionActivity;
import com.garrato.af_pub.plans.PlanDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.plan.PlanManager;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AiScriptsTest {
    /**
     * Set again in setUp for every test; each helper reads the plan through planId instead of
     * holding on to one.
     */
    private Context context;
    private String planId;
    /**
     * Request paths build up in requests, and clearing tokens makes later calls fail as logged
     * out; the server is stopped after every test.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The reset comes before the plan is created, so planId names a plan made in this test.
        Plans.resetStore();
        server = Stub.signedIn();
        context = RuntimeEnvironment.getApplication();
        planId = Plans.created("AI方案");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looked up by planId on every call, so assertions read what PlanManager holds at that moment.
     */
    private PlanDetails plan() {
        return PlanManager.getInstance(context).getPlan(planId);
    }

    /** A block editor of the plan, as the overview opens it. */
    private <T extends android.app.Activity> T editor(Class<T> screen, int type, String name) {
        // The editor screens read planId, pageType, type and scriptsTypeName. In these tests type
        // is the block type (0 room messages, 1 transition, 2 product description, 3 promotion, 4
        // after-sale, 999 the custom block), and the name is null except for the custom block.
        Intent intent = new Intent(context, screen).putExtra("planId", planId).putExtra("pageType", "edit")
                .putExtra("type", type).putExtra("scriptsTypeName", name);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test clicks them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that the given one started for a result, with the extras it passed. */
    private <T extends android.app.Activity> T opened(android.app.Activity from, Class<T> screen) {
        // Takes the next intent that was started for a result; if the click started nothing, the
        // null result makes the test fail here.
        return Robolectric.buildActivity(screen, Shadows.shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
    }

    /** A block editor's add button, which opens the block's generator. */
    private <T extends android.app.Activity> T generator(Class<? extends android.app.Activity> screen, int type, String name, Class<T> generator) {
        android.app.Activity editor = editor(screen, type, name);
        editor.findViewById(R.id.btn_add).performClick();
        return opened(editor, generator);
    }

    private AiTransitionScriptsActivity transitionGenerator() {
        return generator(ScriptsTransitionActivity.class, 1, null, AiTransitionScriptsActivity.class);
    }

    private void saveProduct() {
        String platform = plan().getPlatformID();
        // Uses the JSON shape that ProductTemplateManager reads with Gson: one template with id 1,
        // stored under the plan's platform id. productId is left out and so reads as null. It is
        // written before the writer screen is built.
        context.getSharedPreferences("ProductTemplates", 0).edit().putString(platform, "[{\"id\":1,\"platformId\":\""
                + platform + "\",\"productName\":\"保温杯\",\"origPrice\":\"99\",\"curPrice\":\"59\",\"productDesc\":\"316不锈钢\"}]").apply();
    }

    private void choose(android.widget.Spinner spinner, int position) {
        // Laid out, the spinner reports the selection itself, once, as on a device.
        android.view.View root = spinner.getRootView();
        Screens.laidOut(root);
        ShadowLooper.idleMainLooper();
        spinner.setSelection(position);
        Screens.laidOut(root);
        ShadowLooper.idleMainLooper();
    }

    /** Types into the open dialog's field and presses its button. */
    private void answer(int field, String text, int button) {
        // Only the newest dialog is read, so the click before this call must already have shown
        // the dialog; the field and button ids differ from screen to screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(button).performClick();
    }

    private void askFor(AiTransitionScriptsActivity generator, String count) {
        generator.findViewById(R.id.ai_add_button).performClick();
        answer(R.id.content_input, count, R.id.dialog_confirm);
    }

    @Test
    public void transitionScriptsAreGeneratedInBatchesAndAdoptedIntoTheBlock() throws Exception {
        // One store template named 旗舰店, saved before the generator opens, so the first result can
        // be checked for the store name.
        context.getSharedPreferences("StoreTemplates", 0).edit()
                .putString("templates", "[{\"id\":7,\"storeName\":\"旗舰店\"}]").apply();
        AiTransitionScriptsActivity generator = transitionGenerator();
        // Read first because the transition block may already hold rows; the last assertion checks
        // that seven were added.
        int before = plan().getScriptsInfo().getBlockByType(1).getScriptCount();
        askFor(generator, "7");
        // Waits for all seven texts, whichever batch each one came in.
        Stub.await(() -> generator.scriptTexts.size() == 7);
        // Two batches (5 then 2); the second one avoids the templates the first one used.
        assertEquals(2, server.requests.stream().filter("/api/script/expand"::equals).count());
        // A set of the texts with seven members means no two texts are the same.
        assertEquals(7, new java.util.HashSet<Object>(generator.scriptTexts).size());
        assertTrue(((String) generator.scriptTexts.get(0)).contains("旗舰店"));
        // The hint shows results so far over the count asked for, here 7 of 7.
        assertEquals("7/7", generator.hintView.getText().toString());
        // A banned word in the shown rows is marked and asked about before the scripts are added.
        context.getSharedPreferences("common_settings", 0).edit().putString("banned_words", "旗舰店").apply();
        android.widget.ListView rows = generator.findViewById(R.id.list_of_ai_scripts);
        // Laid out so the list has child rows to look into.
        Screens.laidOut(rows);
        generator.findViewById(R.id.add_button).performClick();
        // One background span overlapping the first three characters of the first row's text marks
        // the banned word.
        assertEquals(1, ((EditText) rows.getChildAt(0).findViewById(R.id.edit_text)).getText()
                .getSpans(0, 3, android.text.style.BackgroundColorSpan.class).length);
        // Answers the banned-word question with yes, after which all seven are still added.
        Screens.confirm();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 7, plan().getScriptsInfo().getBlockByType(1).getScriptCount());
    }

    @Test
    public void aCountOutsideOneToFiftyIsRefusedAndAFailedCallShowsItsMessage() throws Exception {
        AiTransitionScriptsActivity generator = transitionGenerator();
        // 0 is below the 1 to 50 range, so it gives a toast and no expand request reaches the
        // server.
        askFor(generator, "0");
        assertEquals("生成数量必须在1-50之间", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests.stream().filter("/api/script/expand"::equals).count());
        // Without a store template the request names no store; the writer writes for the plan's category.
        askFor(generator, "3");
        Stub.await(() -> generator.scriptTexts.size() == 3);
        assertEquals("3/3", generator.hintView.getText().toString());
        // A refused call shows the server's message.
        server.tokens.clear();
        askFor(generator, "3");
        Stub.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("登录已经过期"));
        // The failed call leaves the three earlier texts in place.
        assertEquals(3, generator.scriptTexts.size());
    }

    @Test
    public void roomMessagesAreWrittenForTheChosenProductAndAdopted() throws Exception {
        saveProduct();
        // Type 0 with no name opens the room message editor.
        com.garrato.af_pub.activity.InteractionMessageActivity messages =
                editor(com.garrato.af_pub.activity.InteractionMessageActivity.class, 0, null);
        // This button starts the room message writer for a result.
        messages.findViewById(R.id.arm_interaction_message_references).performClick();
        com.garrato.af_pub.activity.AiRoomMsgScriptsActivity writer = opened(messages, com.garrato.af_pub.activity.AiRoomMsgScriptsActivity.class);
        // Because the product was saved first, position 1 of the platform spinner leads to results
        // that name 保温杯.
        choose(writer.findViewById(R.id.spinner_platform), 1);
        writer.findViewById(R.id.button_check_room).performClick();
        answer(R.id.edt_num, "3", R.id.gen_btn);
        Stub.await(() -> writer.words.size() == 3);
        assertTrue(((String) writer.words.get(0)).contains("保温杯"));
        // Find and replace over the results, before they are adopted.
        ((EditText) writer.findViewById(R.id.edittext_original_price)).setText("保温杯");
        // Advances the main looper 500 ms, so work posted after typing the search text runs before
        // the replacement is typed.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        ((EditText) writer.findViewById(R.id.edittext_current_price)).setText("水杯");
        // This click asks to replace every match; the confirm accepts it, and only after that are
        // the messages added.
        writer.findViewById(R.id.bar_product_option_plan_name).performClick();
        Screens.confirm();
        writer.findViewById(R.id.button_add).performClick();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        String[] adopted = plan().getInteractionInfo().getRoomMessageInteraction().getMessages();
        assertEquals(3, adopted.length);
        // Every adopted message has the replacement and none has the old word, so the replacement
        // reached all three before adopting.
        assertTrue(java.util.Arrays.stream(adopted).allMatch(m -> m.contains("水杯") && !m.contains("保温杯")));
    }

    @Test
    public void promotionScriptsAreRecommendedFromTheTemplatesStillAvailable() throws Exception {
        // Type 3, the promotion block, opened through its editor's add button.
        com.garrato.af_pub.activity.AiPromotionScriptsActivity generator = generator(com.garrato.af_pub.activity.ScriptsPromotionActivity.class,
                3, null, com.garrato.af_pub.activity.AiPromotionScriptsActivity.class);
        generator.findViewById(R.id.generate_btn).performClick();
        // Asks for six; btn_clean_id acts as the dialog's confirm on this screen.
        answer(R.id.count_input, "6", R.id.btn_clean_id);
        Stub.await(() -> generator.scriptTexts.size() == 6);
        // The second batch draws only from the templates the first one left.
        assertEquals(6, new java.util.HashSet<Object>(generator.scriptTexts).size());
        // Exactly two recommend requests are made for six scripts.
        assertTrue(server.requests.stream().filter(p -> p.startsWith("/api/scheme/listRecommendScript/")).count() == 2);
        generator.findViewById(R.id.adopt_btn).performClick();
        // The new plan's promotion block holds exactly the six adopted scripts.
        assertEquals(6, plan().getScriptsInfo().getBlockByType(3).getScriptCount());
    }

    /** A block holding the script, its editor's first row opened on the rewrite screen, and count versions written. */
    private com.garrato.af_pub.activity.TranscriptScriptActivity rewritten(Class<? extends android.app.Activity> screen, int type,
            String[] script, int count) throws Exception {
        // The row is one String array; transition rows have two columns and product description
        // rows four, as the callers pass them.
        plan().getScriptsInfo().getBlockByType(type).appendScripts(new String[][]{script});
        // Saved before the editor opens, since the editor loads the plan by id.
        PlanManager.getInstance(context).savePlan(plan());
        android.app.Activity editor = editor(screen, type, null);
        android.widget.ListView list = editor.findViewById(R.id.script_list);
        // Laid out so the first row's icon can be found and clicked.
        Screens.laidOut(list);
        list.getChildAt(0).findViewById(R.id.item_icon2).performClick();
        com.garrato.af_pub.activity.TranscriptScriptActivity rewrite = opened(editor, com.garrato.af_pub.activity.TranscriptScriptActivity.class);
        // A click on this raw id shows the dialog that answer then fills with the count.
        rewrite.findViewById(2131231499).performClick();
        answer(2131230938, String.valueOf(count), 2131230838);
        // Waits for exactly count versions, however many requests that takes.
        Stub.await(() -> rewrite.scriptTexts.size() == count);
        return rewrite;
    }

    @Test
    public void aScriptIsRewrittenInBatchesOfThreeAndTheVersionsAdded() throws Exception {
        com.garrato.af_pub.activity.TranscriptScriptActivity rewrite =
                rewritten(ScriptsTransitionActivity.class, 1, new String[]{"新来的朋友点点关注", ""}, 4);
        // Four versions in batches of three make two rewrite-multiple requests, 3 and then 1.
        assertEquals(2, server.requests.stream().filter("/api/rewrite-proxy/rewrite-multiple"::equals).count());
        // The fourth version still carries the original text.
        assertTrue(((String) rewrite.scriptTexts.get(3)).contains("新来的朋友点点关注"));
        rewrite.findViewById(2131231458).performClick();
        // The versions go into the same transition block that the original row was appended to.
        assertEquals(5, plan().getScriptsInfo().getBlockByType(1).getScriptCount());
    }

    @Test
    public void replacingTwoMatchesInOneVersionKeepsItWhole() throws Exception {
        com.garrato.af_pub.activity.TranscriptScriptActivity rewrite =
                rewritten(ScriptsTransitionActivity.class, 1, new String[]{"新来的朋友点点关注", ""}, 1);
        // The version text is set directly so that it holds two matches of 宝宝.
        rewrite.scriptTexts.set(0, "宝宝们好，宝宝们看过来");
        rewrite.scriptEditor.searchInput.setText("宝宝");
        // Lets the delayed search find both matches before the replacement is typed.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        rewrite.scriptEditor.replaceInput.setText("亲爱的");
        // Each click replaces one match: the first gives 亲爱的们好，宝宝们看过来, and the second completes
        // the text, with no match cut or doubled.
        rewrite.scriptEditor.replaceButton.performClick();
        rewrite.scriptEditor.replaceButton.performClick();
        assertEquals("亲爱的们好，亲爱的们看过来", rewrite.scriptTexts.get(0));
    }

    @Test
    public void productDescriptionsAreWrittenForTheChosenProductAndStoredWithIt() throws Exception {
        saveProduct();
        com.garrato.af_pub.activity.AiProductDescScriptsActivity writer = generator(com.garrato.af_pub.activity.ScriptsProductDescActivity.class,
                2, null, com.garrato.af_pub.activity.AiProductDescScriptsActivity.class);
        // With the product saved above, position 1 of plan_spinner should give results that name
        // 保温杯.
        choose(writer.findViewById(R.id.plan_spinner), 1);
        writer.findViewById(R.id.add_word_btn).performClick();
        // Asks for four descriptions through this screen's own field and button ids.
        answer(R.id.et_input_dialog, "4", R.id.return_btn);
        Stub.await(() -> writer.scriptTexts.size() == 4);
        assertTrue(writer.scriptTexts.get(0).contains("保温杯"));
        writer.findViewById(R.id.add_script_btn).performClick();
        Object[] rows = plan().getScriptsInfo().getBlockByType(2).getScriptsArray();
        assertEquals(4, rows.length);
        // Column 2 of each stored row holds the product name.
        assertEquals("保温杯", ((String[]) rows[0])[2]);
    }

    @Test
    public void customScriptsAreWrittenFromAPolishedReferenceInfo() throws Exception {
        PlanDetails details = plan();
        // A custom block named 福利话术 with type 999; the editor and generator below are opened with
        // these.
        details.getScriptsInfo().addBlock(new com.garrato.af_pub.plans.scripts.BasicScripts("福利话术", 999, 5, 1.0f, 8, 10));
        PlanManager.getInstance(context).savePlan(details);
        com.garrato.af_pub.activity.AiCustomizeScriptsActivity writer = generator(com.garrato.af_pub.activity.ScriptsCustomizeActivity.class,
                999, "福利话术", com.garrato.af_pub.activity.AiCustomizeScriptsActivity.class);
        // This view opens the reference info dialog; the title and content are filled in, then
        // next step and a confirm send the text to be polished.
        writer.findViewById(R.id.loading_status_text).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        ((EditText) info.findViewById(R.id.add_dialog_title)).setText("满减活动");
        ((EditText) info.findViewById(R.id.add_dialog_content_edit)).setText("全场满200减30");
        info.findViewById(R.id.next_step_button).performClick();
        Screens.confirm();
        // Waits for both the polish request and the save dialog that follows it.
        Stub.await(() -> server.requests.contains("/api/script/polish") && ShadowDialog.getLatestDialog().findViewById(R.id.tv_save) != null);
        // The dialog shows the polished text that it saves.
        assertEquals("全场满200减30。", String.valueOf(((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).getText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        // The writer's first info item holds the polished text, including its added 。, not the
        // text that was typed.
        assertEquals("全场满200减30。", ((app.core3.InfoItem) writer.infoList.get(0)).content);
        choose(writer.findViewById(2131231013), 1);
        writer.findViewById(R.id.retry_button).performClick();
        answer(R.id.generation_count_input, "4", R.id.refresh_product_dashboard_button_2);
        Stub.await(() -> writer.scriptTexts.size() == 4);
        // The first result carries the content of the polished info.
        assertTrue(((String) writer.scriptTexts.get(0)).contains("全场满200减30"));
        writer.findViewById(R.id.finish_button).performClick();
        // The custom block is found by its name.
        assertEquals(4, plan().getScriptsInfo().getBlockByName("福利话术").getScriptCount());
    }

    private com.garrato.af_pub.activity.AiAfterSaleScriptsActivity afterSaleWriter() {
        // Type 4, the after-sale block.
        return generator(com.garrato.af_pub.activity.ScriptsAfterSaleActivity.class,
                4, null, com.garrato.af_pub.activity.AiAfterSaleScriptsActivity.class);
    }

    /** The latest dialog's message, once the writer's check (run off the main thread) has shown one. */
    private static String prompt() throws InterruptedException {
        // Returns empty until the latest dialog has a message view, so the wait can begin before
        // any dialog shows.
        java.util.function.Supplier<String> message = () -> {
            android.widget.TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return text == null ? "" : String.valueOf(text.getText());
        };
        // Both prompts the tests expect begin with 请先.
        Stub.await(() -> message.get().startsWith("请先"));
        return message.get();
    }

    private void askForThree(com.garrato.af_pub.activity.AiAfterSaleScriptsActivity writer) {
        writer.findViewById(R.id.iv_magic).performClick();
        // Asks for three through this screen's own input and confirm ids.
        answer(R.id.et_input, "3", R.id.tv_confirm);
    }

    @Test
    public void afterSaleScriptsWaitForThePolicyAndFollowIt() throws Exception {
        com.garrato.af_pub.activity.AiAfterSaleScriptsActivity writer = afterSaleWriter();
        askForThree(writer);
        // Idles so any work posted by the ask has run before the test checks that nothing was
        // generated.
        ShadowLooper.idleMainLooper();
        assertEquals(0, writer.scriptTexts.size());
        // No after-sale request is sent while the policy is empty.
        assertTrue(server.requests.stream().noneMatch("/api/script/aftersale"::equals));
        writer.findViewById(R.id.tv_policy_panel).performClick();
        // The policy is filled in through its panel, and the same ask then goes through.
        answer(R.id.et_aftersale_policy, "七天无理由退换", R.id.tv_validity_submit);
        askForThree(writer);
        Stub.await(() -> writer.scriptTexts.size() == 3);
        assertTrue(writer.scriptTexts.get(0).contains("七天无理由退换"));
        writer.findViewById(R.id.tv_add).performClick();
        // The new plan's after-sale block holds exactly the three scripts added.
        assertEquals(3, plan().getScriptsInfo().getBlockByType(4).getScriptCount());
    }

    @Test
    public void groupBuyAfterSaleScriptsWaitForTheValidityPeriodAndFollowIt() throws Exception {
        // A group-buy platform id makes the check ask for the validity period instead.
        plan().setPlatformID("douyintuangou");
        com.garrato.af_pub.activity.AiAfterSaleScriptsActivity writer = afterSaleWriter();
        askForThree(writer);
        assertEquals("请先填写有效核销期", prompt());
        // The ask is refused before any recommend request under this path prefix is sent.
        assertTrue(server.requests.stream().noneMatch(path -> path.startsWith("/api/scheme/listRecommendScript/120/")));
        writer.findViewById(R.id.tv_validity_panel).performClick();
        answer(R.id.et_validity_days, "购买后30天内有效", R.id.tv_validity_submit);
        askForThree(writer);
        Stub.await(() -> writer.scriptTexts.size() == 3);
        assertTrue(writer.scriptTexts.get(0).contains("购买后30天内有效"));
    }

    @Test
    public void aChannelsPlanAsksForThePolicyFormAndKeepsTheChosenTag() throws Exception {
        // With a weixin plan, the prompt asks for the after-sale policy.
        plan().setPlatformID("weixin");
        // The tag is made before the writer opens, so its spinner lists it.
        app.core3.TagManager.getInstance(context).addTag("售后");
        com.garrato.af_pub.activity.AiAfterSaleScriptsActivity writer = afterSaleWriter();
        askForThree(writer);
        assertEquals("请先填写售后政策", prompt());
        // Confirming the prompt opens the policy form, and 200 ms of idling lets it show before it
        // is answered.
        Screens.confirm();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        answer(R.id.et_aftersale_policy, "七天无理由退换", R.id.tv_validity_submit);
        // The spinner lists 无 and 添加新标签 before the tags.
        java.util.List<app.core3.TagItem> tags = app.core3.TagManager.getInstance(context).getTagItems();
        // With 售后 at index k of the tag list, its spinner position is 2 + k; for k = 0 that is
        // position 2.
        choose(writer.tagSpinner, 2 + tags.indexOf(tags.stream().filter(tag -> tag.name.equals("售后")).findFirst().get()));
        askForThree(writer);
        Stub.await(() -> writer.scriptTexts.size() == 3);
        writer.findViewById(R.id.tv_add).performClick();
        Object[] rows = plan().getScriptsInfo().getBlockByType(4).getScriptsArray();
        // Column 1 of each stored after-sale row holds the chosen tag.
        assertEquals("售后", ((String[]) rows[0])[1]);
    }

    @Test
    public void theReservationIsOneChoice() {
        plan().setPlatformID("douyintuangou");
        com.garrato.af_pub.activity.AiAfterSaleScriptsActivity writer = afterSaleWriter();
        writer.findViewById(R.id.tv_validity_panel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.RadioButton yes = dialog.findViewById(R.id.rb_reservation_yes);
        // Clicking yes and then no must leave yes unchecked, so only one choice holds at a time.
        yes.performClick();
        ((android.widget.RadioButton) dialog.findViewById(R.id.rb_reservation_no)).performClick();
        assertTrue(!yes.isChecked());
    }

    @Test
    public void aRewrittenProductDescriptionKeepsItsFourColumns() throws Exception {
        com.garrato.af_pub.activity.TranscriptScriptActivity rewrite = rewritten(com.garrato.af_pub.activity.ScriptsProductDescActivity.class,
                2, new String[]{"316不锈钢内胆，保温一整天", "", "保温杯", ""}, 1);
        rewrite.findViewById(2131231458).performClick();
        Object[] rows = plan().getScriptsInfo().getBlockByType(2).getScriptsArray();
        // The block holds the original row and one rewritten version.
        assertEquals(2, rows.length);
        assertEquals(4, ((String[]) rows[1]).length);
        // The version carries the product name in column 2, as the original row does.
        assertEquals("保温杯", ((String[]) rows[1])[2]);
    }
}
