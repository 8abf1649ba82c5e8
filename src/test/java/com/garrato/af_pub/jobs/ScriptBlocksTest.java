/*
 * Tests the screens that edit a plan's script blocks: the block overview, the transition-script
 * editor, and the add-script screen. setUp resets the plan store and creates a plan through the
 * new-plan screen, so the plan starts with its default blocks. plan() reads the plan back from
 * PlanManager by id after each action. transitionEditor seeds block type 1 with two scripts, saves
 * them, and only then builds the editor so the editor sees them. filteredEditor adds a third
 * script tagged 福利 and filters the editor's list to that tag, which lets the last tests check that
 * deletes and replaces act only on the filtered script.
 */
package com.garrato.af_pub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.activity.ScriptsTransitionActivity;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import app.plan.PlanManager;

@RunWith(RobolectricTestRunner.class)
public class ScriptBlocksTest {
    private Context context;
    private String planId;

    @Before
    public void setUp() throws Exception {
        Plans.resetStore();
        context = RuntimeEnvironment.getApplication();
        planId = Plans.created("话术方案");
    }

    /**
     * Looks the plan up by id on every call, the same way the screens find it.
     */
    private PlanDetails plan() {
        return PlanManager.getInstance(context).getPlan(planId);
    }

    @Test
    public void theOverviewListsTheBlocksAndOpensTheirEditors() {
        OverviewScriptsActivity overview = Robolectric.buildActivity(OverviewScriptsActivity.class,
                new Intent(context, OverviewScriptsActivity.class).putExtra("planId", planId)).setup().get();
        ListView list = overview.findViewById(R.id.scripts_list_view);
        // The plan's blocks, then the auto-QA block built from its Q&A.
        assertEquals(plan().getScriptsInfo().getSortedBlocks().length + 1, overview.scriptsAdapter.getCount());
        assertTrue(overview.scriptsAdapter.getItem(overview.scriptsAdapter.getCount() - 1)
                instanceof com.garrato.af_pub.plans.scripts.AutoQAScripts);
        Screens.laidOut(list);
        // Clicking the first block row starts the transition editor.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent editor = Shadows.shadowOf(overview).getNextStartedActivity();
        assertEquals(ScriptsTransitionActivity.class.getName(), editor.getComponent().getClassName());
        // The summary footer below the blocks opens nothing.
        int footer = overview.scriptsAdapter.getCount();
        // The position equal to the adapter count is one past the last block item, that is, the
        // footer. Clicking summaryText there must start nothing.
        list.performItemClick(overview.summaryText, footer, 0);
        assertEquals(null, Shadows.shadowOf(overview).getNextStartedActivity());
    }

    @Test
    public void aCustomBlockIsAddedBeforeTheAutoQaBlockAndItsWeightSet() {
        OverviewScriptsActivity overview = Robolectric.buildActivity(OverviewScriptsActivity.class,
                new Intent(context, OverviewScriptsActivity.class).putExtra("planId", planId)).setup().get();
        // The menu's custom-block item opens a dialog asking for the block's name.
        overview.menuView.findViewById(R.id.change_cus_interface).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.scripts_name_edit)).setText("福利话术");
        dialog.findViewById(R.id.dialog_ok_button).performClick();
        BasicScripts[] blocks = plan().getScriptsInfo().getSortedBlocks();
        // The four default blocks plus the new one make five. The custom block sorts last, with
        // type 999.
        assertEquals(5, blocks.length);
        assertEquals("福利话术", blocks[4].getName());
        assertEquals(999, blocks[4].getType());
        // In the adapter the custom block sits at index 4, so the auto-QA block moves to index 5.
        assertTrue(overview.scriptsAdapter.getItem(5) instanceof com.garrato.af_pub.plans.scripts.AutoQAScripts);

        // The weight action applies to selectedScripts, which the test sets directly here instead
        // of through a row.
        overview.selectedScripts = blocks[4];
        overview.filterView.findViewById(R.id.change_weight).performClick();
        android.app.AlertDialog weight = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.SeekBar) weight.findViewById(R.id.weight_adjust_seek_bar)).setProgress(150);
        weight.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the save that the dialog's button posts before the test reads the plan.
        ShadowLooper.idleMainLooper();
        assertEquals(1.5f, plan().getScriptsInfo().getBlockByName("福利话术").getWeight(), 0.001f);
    }

    private ScriptsTransitionActivity transitionEditor() {
        BasicScripts block = plan().getScriptsInfo().getBlockByType(1);
        // Each script is a {text, tag} pair. The second script has an empty tag.
        block.appendScripts(new String[][]{{"大家好，欢迎来到直播间", "开场"}, {"新来的朋友点点关注", ""}});
        // The scripts are saved before the editor is built, so that the editor reads them from the
        // store.
        PlanManager.getInstance(context).savePlan(plan());
        Intent intent = new Intent(context, ScriptsTransitionActivity.class)
                .putExtra("planId", planId).putExtra("pageType", "edit").putExtra("type", 1);
        ScriptsTransitionActivity editor = Robolectric.buildActivity(ScriptsTransitionActivity.class, intent).setup().get();
        ListView list = editor.findViewById(R.id.script_list);
        Screens.laidOut(list);
        return editor;
    }

    @Test
    public void theEditorListsSearchesOpensTheRewriteAndDeletesAScript() {
        ScriptsTransitionActivity editor = transitionEditor();
        ListView list = editor.findViewById(R.id.script_list);
        assertEquals(2, list.getAdapter().getCount());
        editor.searchQuery = "关注";
        // Only the second script contains 关注, so there is one match.
        editor.performSearch();
        assertEquals(1, editor.matches.size());
        // Rows show the newest script first; the row's rewrite icon opens the rewrite screen.
        list.getChildAt(0).findViewById(R.id.item_icon2).performClick();
        // The rewrite icon of row 0 starts the rewrite screen for a result, passing the newest
        // script as "origScript".
        Intent rewrite = Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("新来的朋友点点关注", rewrite.getStringExtra("origScript"));
        // The delete icon of row 0 asks for confirmation.
        list.getChildAt(0).findViewById(R.id.item_icon).performClick();
        Screens.confirm();
        assertEquals(1, plan().getScriptsInfo().getBlockByType(1).getScriptCount());
        // Deleting row 0 removed the newest script, which leaves the first stored one.
        assertEquals("大家好，欢迎来到直播间", ((String[]) plan().getScriptsInfo().getBlockByType(1).getScriptsArray()[0])[0]);
    }

    /** The add-script screen for a block of this type of the plan. */
    private com.garrato.af_pub.activity.AddScriptActivity addScreen(int type) {
        // The add screen takes the plan id and the block type to add into.
        Intent intent = new Intent(context, com.garrato.af_pub.activity.AddScriptActivity.class)
                .putExtra("planId", planId).putExtra("type", type);
        return Robolectric.buildActivity(com.garrato.af_pub.activity.AddScriptActivity.class, intent).setup().get();
    }

    @Test
    public void aScriptIsAddedToItsBlockAndEmptyTextRefused() {
        com.garrato.af_pub.activity.AddScriptActivity add = addScreen(3);
        // Confirming with no text shows a toast and stores nothing.
        add.findViewById(2131231470).performClick();
        assertEquals("请输入话术", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(2131230957)).setText("今天下单立减十元");
        add.findViewById(2131231470).performClick();
        // With text filled in, the screen sets RESULT_OK and the script becomes the only entry in
        // block type 3.
        assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(add).getResultCode());
        Object[] promotions = plan().getScriptsInfo().getBlockByType(3).getScriptsArray();
        assertEquals(1, promotions.length);
        assertEquals("今天下单立减十元", ((String[]) promotions[0])[0]);
    }

    @Test
    public void aNewTagIsCreatedFromTheSpinnerAndDuplicatesRefused() {
        com.garrato.af_pub.activity.AddScriptActivity add = addScreen(1);
        android.widget.Spinner tags = add.findViewById(2131231018);
        // Each round selects spinner position 1 and calls the listener directly, which opens the
        // new-tag dialog. Round two enters the same name as round one.
        for (int round = 0; round < 2; round++) {
            tags.setSelection(1);
            tags.getOnItemSelectedListener().onItemSelected(tags, null, 1, 1);
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(2131230962)).setText("爆款");
            dialog.findViewById(2131230836).performClick();
        }
        assertEquals("该标签名称已存在，请更换", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Only the tag from round one exists, so the duplicate was refused.
        assertEquals(1, app.core3.TagManager.getInstance(context).getTagItems().size());
        assertEquals("爆款", app.core3.TagManager.getInstance(context).getTagItems().get(0).name);
    }

    @Test
    public void theOverviewSetsTheIntervalAndOnlyItsOwnBlocksMove() {
        // The interval is saved before the overview opens, so the overview's panel reads 15.
        plan().getScriptsInfo().setBlocksInterval(15);
        PlanManager.getInstance(context).savePlan(plan());
        OverviewScriptsActivity overview = Robolectric.buildActivity(OverviewScriptsActivity.class,
                new Intent(context, OverviewScriptsActivity.class).putExtra("planId", planId)).setup().get();
        overview.menuView.findViewById(R.id.change_script_weights).performClick();
        assertEquals(android.view.View.VISIBLE, overview.weightPanel.getVisibility());
        assertEquals(15, ((android.widget.SeekBar) overview.weightPanel.findViewById(R.id.weight_slider)).getProgress());
        assertEquals("15 秒", String.valueOf(((android.widget.TextView) overview.weightPanel.findViewById(R.id.interval_value_text)).getText()));

        // Edit mode shows a move-up button on block rows.
        overview.menuView.findViewById(R.id.edit_scripts).performClick();
        ListView list = overview.findViewById(R.id.scripts_list_view);
        Screens.laidOut(list);
        assertEquals(android.view.View.VISIBLE, list.getChildAt(0).findViewById(R.id.move_up_button).getVisibility());
        // The auto-QA row, always last, offers no move.
        assertEquals(android.view.View.GONE, list.getChildAt(overview.scriptsAdapter.getCount() - 1).findViewById(R.id.move_up_button).getVisibility());
    }

    @Test
    public void replacingOneMatchTwiceInOneScriptKeepsItWhole() {
        ScriptsTransitionActivity editor = transitionEditor();
        // This third script has two matches of 宝宝, so replacing one match shifts where the other
        // one is.
        editor.basicScripts.appendScript(new String[]{"宝宝们好，宝宝们看过来", ""});
        editor.refreshAfterResult();
        editor.searchQuery = "宝宝";
        editor.performSearch();
        ((EditText) editor.findViewById(R.id.et_replace)).setText("亲爱的");
        // The earlier match first, then the one after it.
        editor.currentMatchIndex = editor.matches.get(0).height == 0 ? 0 : 1;
        editor.findViewById(R.id.btn_replace_one).performClick();
        // After the first replacement one match remains, at index 0.
        editor.currentMatchIndex = 0;
        editor.findViewById(R.id.btn_replace_one).performClick();
        Object[] stored = plan().getScriptsInfo().getBlockByType(1).getScriptsArray();
        // Both occurrences are replaced and the rest of the text is kept intact.
        assertEquals("亲爱的们好，亲爱的们看过来", ((String[]) stored[stored.length - 1])[0]);
    }

    /** The transition editor with a third script, tagged 福利, and its list filtered to that tag. */
    private ScriptsTransitionActivity filteredEditor() {
        ScriptsTransitionActivity editor = transitionEditor();
        // The third script is stored last, tagged 福利.
        editor.basicScripts.appendScript(new String[]{"朋友们看过来", "福利"});
        editor.refreshAfterResult();
        // The 福利 scripts only: the last stored one.
        editor.applyTag("福利", "福利");
        return editor;
    }

    @Test
    public void aFilteredListDeletesAndReplacesOnlyItsOwnScripts() {
        ScriptsTransitionActivity editor = filteredEditor();
        ListView list = editor.findViewById(R.id.script_list);
        Screens.laidOut(list);
        // The filtered list shows only the 福利 script.
        assertEquals(1, list.getAdapter().getCount());
        editor.searchQuery = "朋友";
        editor.performSearch();
        ((EditText) editor.findViewById(R.id.et_replace)).setText("家人");
        // Replace-all asks for confirmation. With the filter on, only the filtered script changes,
        // even though the second stored script also contains 朋友.
        editor.findViewById(R.id.btn_replace_all).performClick();
        Screens.confirm();
        Object[] stored = plan().getScriptsInfo().getBlockByType(1).getScriptsArray();
        // All three scripts stay in their stored order, and only the last one is rewritten.
        assertEquals(3, stored.length);
        assertEquals("大家好，欢迎来到直播间", ((String[]) stored[0])[0]);
        assertEquals("新来的朋友点点关注", ((String[]) stored[1])[0]);
        assertEquals("家人们看过来", ((String[]) stored[2])[0]);

        Screens.laidOut(list);
        // Row 0 of the filtered list is stored index 2, so that script is the one deleted and not
        // the first stored script.
        list.getChildAt(0).findViewById(R.id.item_icon).performClick();
        Screens.confirm();
        stored = plan().getScriptsInfo().getBlockByType(1).getScriptsArray();
        assertEquals(2, stored.length);
        assertEquals("新来的朋友点点关注", ((String[]) stored[1])[0]);
        // Closing the filter shows what is stored, without the deleted script.
        editor.findViewById(R.id.close_search).performClick();
        // The list now shows the two remaining stored scripts.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void replacingOneMatchInAFilteredListChangesThatScript() {
        ScriptsTransitionActivity editor = filteredEditor();
        editor.searchQuery = "朋友";
        editor.performSearch();
        ((EditText) editor.findViewById(R.id.et_replace)).setText("家人");
        // Replace-one on the filtered list rewrites stored index 2. It does not touch the earlier
        // stored script that also contains 朋友.
        editor.findViewById(R.id.btn_replace_one).performClick();
        Object[] stored = plan().getScriptsInfo().getBlockByType(1).getScriptsArray();
        assertEquals("大家好，欢迎来到直播间", ((String[]) stored[0])[0]);
        assertEquals("新来的朋友点点关注", ((String[]) stored[1])[0]);
        assertEquals("家人们看过来", ((String[]) stored[2])[0]);
    }

    @Test
    public void theTagSearchHidesTheAddButtons() {
        ScriptsTransitionActivity editor = transitionEditor();
        // Opening the tag search from the more menu hides both the add button and the confirm
        // button.
        editor.moreMenuView.findViewById(R.id.tv_search_by_tag).performClick();
        assertEquals(android.view.View.GONE, editor.findViewById(R.id.btn_add).getVisibility());
        assertEquals(android.view.View.GONE, editor.findViewById(R.id.btn_confirm).getVisibility());
    }
}
