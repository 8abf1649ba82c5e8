/*
 * Confirm callback of the product template page, with the action fixed by mode. Mode 0 removes the
 * template from the store, reloads the list, then queues an ActionRunnable of kind 20 carrying the
 * same template on the main handler. Mode 1 visits every plan, deletes matching scripts, saves
 * each plan and reports the total.
 */
package app.ui;

import android.widget.Toast;

import com.garrato.af_pub.activity.ProductTempActivity;
import com.garrato.af_pub.plans.PlanAbstract;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.utils.ProductTemplateManager;

import app.core3.ActionCallback;
import app.core3.Logger;
import app.plan.PlanManager;
import app.task.ActionRunnable;

/**
 * Mode 0 deletes a product template and then offers to delete its scripts; mode 1 deletes, from
 * every plan, the product-description scripts written for that product.
 */
public final class ProductTemplateRemover implements ActionCallback {
    public final ProductTempActivity activity;
    public final ProductTemplateManager.ProductTemplate template;
    public final int mode;

    public ProductTemplateRemover(ProductTempActivity activity, ProductTemplateManager.ProductTemplate template, int mode) {
        this.activity = activity;
        this.template = template;
        this.mode = mode;
    }

    @Override
    public void onConfirm() {
        if (mode == 0) {
            activity.templateStore.removeTemplate(template.id, template.platformId);
            activity.loadTemplates();
            // The follow-up runs on the main handler 200 ms later, after this callback has
            // returned and the list has been reloaded.
            activity.mainHandler.postDelayed(new ActionRunnable(activity, 20, template), 200L);
            return;
        }
        PlanManager planManager = PlanManager.getInstance(activity);
        // Sums deletions across all plans: 2 in one plan and 3 in another shows "已删除5条话术".
        int count = 0;
        for (PlanAbstract plan : planManager.getPlans()) {
            // Each plan has its own try, so an error in one plan is logged and skipped while the
            // others are still processed. The total then counts only plans that finished.
            try {
                PlanDetails details = planManager.getPlan(plan.getId());
                // A plan whose details load as null is skipped and not saved.
                if (details != null) {
                    count += ProductTempActivity.deleteScriptsByContent(details, template.productName, plan.getDisplayName());
                    // The plan is saved even when nothing was deleted from it.
                    planManager.savePlan(details);
                }
            } catch (Exception e) {
                Logger.error("ProductTempActivity", "处理方案 " + plan.getDisplayName() + " 时出错: " + e.getMessage());
            }
        }
        Toast.makeText(activity, "已删除" + count + "条话术", Toast.LENGTH_SHORT).show();
    }
}
