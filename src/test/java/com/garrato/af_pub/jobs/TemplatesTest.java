/*
 * Walks through template management: creating, listing and deleting a product template, and
 * deleting a store template. The product test resets the plan store and saves a template through
 * CreateProductInfo. It then attaches a description script to a plan, deletes the template from
 * ProductTempActivity, and accepts the follow-up question that removes the matching script. The
 * store test seeds the StoreTemplates preference with one JSON entry, then checks that deleting it
 * empties the list and brings up a second dialog. Between steps, views are laid out and the main
 * looper is idled, so that rows and dialogs exist before they are clicked.
 */
package com.garrato.af_pub.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.CreateProductInfo;
import com.garrato.af_pub.activity.ProductTempActivity;
import com.garrato.af_pub.utils.ProductTemplateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {
    @Test
    public void aProductTemplateIsCreatedListedAndDeleted() throws Exception {
        // Plan storage starts empty, so the template created below is expected to get id 1.
        Plans.resetStore();
        Context context = RuntimeEnvironment.getApplication();
        CreateProductInfo create = Robolectric.buildActivity(CreateProductInfo.class).setup().get();
        // The platform spinner reports its first row once laid out.
        android.view.View root = create.getWindow().getDecorView();
        Screens.laidOut(root);
        // Idling runs the spinner's posted selection, so the save handler sees a platform.
        ShadowLooper.idleMainLooper();
        // With the name still empty, save is refused and shows the required-field toast.
        create.findViewById(R.id.product_info_save).performClick();
        assertEquals("请填写必填信息", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.create_product_name)).setText("保温杯");
        create.findViewById(R.id.product_info_save).performClick();
        assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(create).getResultCode());
        // The new template's id comes back in the result intent; 0 is the fallback when the extra
        // is absent, so asserting 1 shows it was set.
        int id = Shadows.shadowOf(create).getResultIntent().getIntExtra("productTempId", 0);
        assertEquals(1, id);
        assertEquals("保温杯", new ProductTemplateManager(context).getAllTemplates().get(0).productName);

        // A plan describing the product: its description scripts go with the template.
        String planId = Plans.created("保温杯方案");
        com.garrato.af_pub.plans.PlanDetails plan = app.plan.PlanManager.getInstance(context).getPlan(planId);
        // One script in block type 2 whose third field is the template's product name; it is the
        // one script the later deletion counts and removes.
        plan.getScriptsInfo().getBlockByType(2).appendScripts(new String[][]{{"316不锈钢内胆，保温一整天", "", "保温杯", ""}});
        // Saved to storage before the list screen is built, so that screen reads it.
        app.plan.PlanManager.getInstance(context).savePlan(plan);

        ProductTempActivity list = Robolectric.buildActivity(ProductTempActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView rows = list.findViewById(R.id.template_list);
        Screens.laidOut(rows);
        assertEquals(1, rows.getAdapter().getCount());
        rows.getChildAt(0).findViewById(R.id.actionTextView).performClick();
        Screens.confirm();
        // The template is gone as soon as the first dialog is accepted, before the question about
        // its scripts.
        assertEquals(0, new ProductTemplateManager(context).getAllTemplates().size());
        // Then it asks whether the product's scripts go too.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        Screens.confirm();
        assertEquals("已删除1条话术", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.plan.PlanManager.getInstance(context).getPlan(planId).getScriptsInfo().getBlockByType(2).getScriptCount());
    }

    @Test
    public void aStoreTemplateIsListedAndDeletedWithItsScriptsPrompt() {
        Context context = RuntimeEnvironment.getApplication();
        // Seeds one store template in the JSON array form the screen reads, holding only an id and
        // a name.
        context.getSharedPreferences("StoreTemplates", 0).edit()
                .putString("templates", "[{\"id\":7,\"storeName\":\"旗舰店\"}]").apply();
        com.garrato.af_pub.activity.StoreTempActivity stores =
                Robolectric.buildActivity(com.garrato.af_pub.activity.StoreTempActivity.class).setup().get();
        ListView rows = stores.findViewById(R.id.company_list);
        Screens.laidOut(rows);
        assertEquals(1, rows.getAdapter().getCount());
        rows.getChildAt(0).findViewById(R.id.store_item_delete).performClick();
        Screens.confirm();
        // Deleting writes back an empty JSON array rather than removing the key.
        assertEquals("[]", context.getSharedPreferences("StoreTemplates", 0).getString("templates", null));
        // The follow-up dialog is shown after a delay, so 300 ms of main-looper time passes before
        // it is taken as the latest dialog.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(true, second.isShowing());
    }
}
