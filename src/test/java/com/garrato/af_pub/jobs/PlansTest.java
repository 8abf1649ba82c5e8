/*
 * Exercises plan creation, the plans tab on the home screen, zip import and the long-press menu
 * under Robolectric. setUp clears the plan store singleton first, then signs in against a stub
 * server and binds the live service through StartTest. createPlan goes through the new-plan screen
 * and then looks the plan up in PlanManager by the id that screen passes on. This means the
 * assertions read the same store the screens wrote to. tearDown stops the server.
 */
package com.garrato.af_pub.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.BaseInfoActivity;
import com.garrato.af_pub.activity.ExecutePlanActivity;
import com.garrato.af_pub.activity.HomeActivity;
import com.garrato.af_pub.activity.ScriptsTransitionActivity;
import com.garrato.af_pub.fragment.HomeFragmentPlan;
import com.garrato.af_pub.plans.PlanAbstract;
import com.garrato.af_pub.plans.PlanDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.plan.PlanManager;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlansTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Must run before anything calls PlanManager.getInstance. The store is a static singleton,
        // so without this an earlier test's store, with its own files and plans, would be reused
        // and plan counts would carry over.
        Plans.resetStore();
        server = Stub.signedIn();
        StartTest.bindLiveService();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private BaseInfoActivity createScreen() {
        Intent intent = new Intent(context, BaseInfoActivity.class).putExtra("pageType", "create");
        BaseInfoActivity activity = Robolectric.buildActivity(BaseInfoActivity.class, intent).setup().get();
        // Idling the main looper runs work that was posted during setup before the test touches
        // the views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private PlanDetails createPlan(String name) {
        BaseInfoActivity activity = createScreen();
        ((EditText) activity.findViewById(R.id.plan_name)).setText(name);
        activity.findViewById(R.id.action_confirm_play).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // A valid name moves on to the transition-script editor, passing the new plan's id as the
        // "planId" extra.
        assertEquals(ScriptsTransitionActivity.class.getName(), next.getComponent().getClassName());
        return PlanManager.getInstance(context).getPlan(next.getStringExtra("planId"));
    }

    private HomeFragmentPlan plansTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The plans tab is the first fragment held by the home activity's fragment manager.
        return (HomeFragmentPlan) home.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void newPlanGetsItsBlocksAndGreetingsAndIsSaved() {
        PlanDetails plan = createPlan("周末专场");
        assertEquals("周末专场", plan.getDisplayName());
        // A new plan starts with four sorted script blocks and a single default welcome line for
        // named audience members.
        assertEquals(4, plan.getScriptsInfo().getSortedBlocks().length);
        assertArrayEquals(new String[]{"欢迎XXX来到直播间！"},
                plan.getInteractionInfo().getWelcomeInteraction().getWithAudienceNameWelcomeScripts());
        // The plan is written to disk as plan_details/<id>/details.json under the app's files
        // directory.
        assertTrue(new File(context.getFilesDir(), "plan_details/" + plan.getId() + "/details.json").exists());
    }

    @Test
    public void anEmptyNameOrATakenNameIsRefused() {
        BaseInfoActivity activity = createScreen();
        // Confirming with the name field empty shows a toast and creates no plan.
        activity.findViewById(R.id.action_confirm_play).performClick();
        assertEquals("请填写方案名", ShadowToast.getTextOfLatestToast());
        createPlan("同名");
        activity = createScreen();
        ((EditText) activity.findViewById(R.id.plan_name)).setText("同名");
        activity.findViewById(R.id.action_confirm_play).performClick();
        assertEquals("已存在同名直播方案", ShadowToast.getTextOfLatestToast());
        // Only the first plan named 同名 exists, because the second one with the same name was
        // refused.
        assertEquals(1, PlanManager.getInstance(context).getPlans().length);
    }

    @Test
    public void theTabListsPlansAndOpensTheDashboard() {
        createPlan("列表方案");
        HomeFragmentPlan tab = plansTab();
        assertEquals(1, tab.planAdapter.getCount());
        assertEquals("列表方案", ((PlanAbstract) tab.planAdapter.getItem(0)).getDisplayName());
        android.widget.ListView list = tab.requireView().findViewById(R.id.plans_subpageplan);
        // The tab's buttons have their words and the row's delete icon its image.
        assertEquals("新建", String.valueOf(((android.widget.TextView) tab.requireView().findViewById(R.id.plans_homeplan_create)).getText()));
        // The row's delete icon is item_icon2. Later tests click the same view to delete a plan.
        assertTrue(((android.widget.ImageView) list.getChildAt(0).findViewById(R.id.item_icon2)).getDrawable() != null);
        // Clicking the first row starts ExecutePlanActivity for that plan.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = Shadows.shadowOf(tab.requireActivity()).getNextStartedActivity();
        assertEquals(ExecutePlanActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Writes the bytes into the cache directory and returns a file Uri, which importPlan then
     * reads.
     */
    private Uri writeFile(String name, byte[] content) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void importAddsAPlanFromAZipAndRefusesBrokenOrEncryptedFiles() throws Exception {
        PlanDetails source = createPlan("导出方案");
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("plan.json"));
            // The single entry, plan.json, holds the text of the source plan's saved details.json.
            out.write(PlanManager.class.getName().isEmpty() ? new byte[0]
                    : new String(java.nio.file.Files.readAllBytes(new File(context.getFilesDir(),
                    "plan_details/" + source.getId() + "/details.json").toPath()), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
        }
        HomeFragmentPlan tab = plansTab();
        // A valid import adds a second plan next to the source plan.
        tab.importPlan(writeFile("plan.zip", zip.toByteArray()));
        assertEquals("方案导入成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, PlanManager.getInstance(context).getPlans().length);
        // Bytes that are not a zip fail with the import-failure toast and add no plan.
        tab.importPlan(writeFile("broken.zip", "not a zip".getBytes(StandardCharsets.UTF_8)));
        assertEquals("方案导入失败，请检查文件并尝试重新导入。", ShadowToast.getTextOfLatestToast());
        // The same valid zip bytes under a .bin name fail too. The plan count staying at 2
        // confirms that neither failed import added anything.
        tab.importPlan(writeFile("plan.bin", zip.toByteArray()));
        assertEquals("方案导入失败，请检查文件并尝试重新导入。", ShadowToast.getTextOfLatestToast());
        assertEquals(2, PlanManager.getInstance(context).getPlans().length);
        assertNotNull(tab.planAdapter);
    }

    private android.widget.ListView planList(HomeFragmentPlan tab) {
        android.widget.ListView list = tab.requireView().findViewById(R.id.plans_subpageplan);
        // laidOut gives the list a 1080 by 1920 size so that its rows exist as child views.
        // Without it, getChildAt(0) has no row.
        Screens.laidOut(list);
        return list;
    }

    private void chooseFromMenu(HomeFragmentPlan tab, int itemId) {
        android.widget.ListView list = planList(tab);
        // Calls the list's long-click listener directly on the first row. That opens a PopupMenu,
        // and the latest popup's item listener is then called with the chosen item.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    @Test
    public void longPressCopiesAndExportsAndTheRowIconDeletes() {
        PlanDetails source = createPlan("原方案");
        HomeFragmentPlan tab = plansTab();
        chooseFromMenu(tab, R.id.menu_plan_copy);
        PlanAbstract[] plans = PlanManager.getInstance(context).getPlans();
        assertEquals(2, plans.length);
        // Copy appends a second plan whose name is the source name plus "-复制", and the copy gets a
        // new id.
        assertEquals("原方案-复制", plans[1].getDisplayName());
        assertTrue(!plans[1].getId().equals(source.getId()));

        chooseFromMenu(tab, R.id.menu_plan_export);
        // Export keeps the source plan's id in pendingExportPlanId and starts a folder picker
        // (ACTION_OPEN_DOCUMENT_TREE) for a result.
        assertEquals(source.getId(), tab.pendingExportPlanId);
        Intent picker = Shadows.shadowOf(tab.requireActivity()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        // The source plan is still row 0. Its delete icon asks for confirmation, and
        // Screens.confirm presses the positive button and idles the looper.
        planList(tab).getChildAt(0).findViewById(R.id.item_icon2).performClick();
        Screens.confirm();
        plans = PlanManager.getInstance(context).getPlans();
        assertEquals(1, plans.length);
        assertEquals("原方案-复制", plans[0].getDisplayName());
        // Deleting removes the plan's whole plan_details directory, and only the copy is left in
        // the store.
        assertTrue(!new File(context.getFilesDir(), "plan_details/" + source.getId()).exists());
    }
}
