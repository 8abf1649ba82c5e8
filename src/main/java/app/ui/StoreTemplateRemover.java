/*
 * Runs the confirmed action for a store template on StoreTempActivity, chosen by mode. Mode 0
 * deletes the template from the repository's stored list, refreshes the activity's list and
 * adapter, and posts a follow-up ActionRunnable after 200 ms. Any other mode scans every plan and
 * removes the entries in its type-1 script block whose first field contains the store name. It
 * then saves each plan it scanned and reports the removal count in a toast.
 */
package app.ui;

import android.widget.Toast;

import com.garrato.af_pub.activity.StoreTempActivity;
import com.garrato.af_pub.plans.PlanAbstract;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import app.core3.StoreTemplateRepository;

import java.util.ArrayList;
import java.util.List;

import app.text.StringJoiner;
import app.core3.ActionCallback;
import app.core3.Logger;
import app.core3.StoreTemplateRepository;
import app.settings.ReferenceQaAdapter;
import app.task.ActionRunnable;

public final class StoreTemplateRemover implements ActionCallback {
    public final int mode;
    public final StoreTempActivity activity;
    public final StoreTemplateRepository.StoreTemplate template;

    public StoreTemplateRemover(StoreTempActivity activity, StoreTemplateRepository.StoreTemplate template, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.template = template;
    }

    @Override
    public final void onConfirm() {
        StoreTempActivity activity = this.activity;
        StoreTemplateRepository.StoreTemplate template = this.template;
        switch (this.mode) {
            case 0:
                StoreTemplateRepository repository = activity.storeManager;
                int i = template.id;
                // The list is rebuilt without entries matching the id, so several entries sharing
                // that id are all dropped.
                List<StoreTemplateRepository.StoreTemplate> list = repository.getTemplates();
                ArrayList arrayList = new ArrayList();
                boolean foundTemplate = false;
                for (StoreTemplateRepository.StoreTemplate temp : list) {
                    if (temp.id == i) {
                        foundTemplate = true;
                    } else {
                        arrayList.add(temp);
                    }
                }

                // The prefs are rewritten only when something was removed; otherwise list becomes
                // null and the adapter is given null data.
                if (foundTemplate) {
                    // Stored as JSON under the templates key and read back, so the activity holds
                    // exactly what was saved.
                    repository.prefs.edit().putString("templates", repository.gson.toJson(arrayList)).apply();
                    list = repository.getTemplates();
                } else {
                    list = null;
                }

                activity.storeList = list;
                ReferenceQaAdapter adapter = activity.storeAdapter;
                adapter.data = list;
                adapter.notifyDataSetChanged();

                // Posted 200 ms later on the main handler, with code 24 and the removed template.
                activity.mainHandler.postDelayed(new ActionRunnable(activity, 24, template), 200L);
                return;
            default:
                String str = template.storeName;
                StringJoiner.logWithValue("开始删除开场转场话术，店铺名称: ", str, "StoreTempActivity");
                PlanAbstract[] plans = activity.storeHelper.getPlans();

                // With no plans there is nothing to scan, and it returns without a toast.
                if (plans == null) {
                    Logger.debug("StoreTempActivity", "未找到任何方案");
                    return;
                }
                int count = 0;
                for (PlanAbstract plan : plans) {
                    try {
                        PlanDetails details = activity.storeHelper.getPlan(plan.getId());
                        if (details != null) {
                            BasicScripts scripts = details.getScriptsInfo().getBlockByType(1);
                            if (scripts != null) {
                                String[][] scriptsArray = (String[][]) scripts.getScriptsArray();
                                if (scriptsArray != null) {
                                    // Walk backwards so removals keep the remaining indices valid
                                    for (int j = scriptsArray.length - 1; j >= 0; j--) {
                                        // Matches by substring on the first field, so a store name
                                        // that is part of a longer text also matches; null rows
                                        // are skipped, but a non-null row must have at least one
                                        // element.
                                        if (scriptsArray[j] != null && scriptsArray[j][0].contains(str)) {
                                            Logger.debug("StoreTempActivity", String.format("删除话术:位置=%d, 内容=%s", Integer.valueOf(j), scriptsArray[j]));
                                            scripts.removeScriptAt(j);
                                            count++;
                                        }
                                    }
                                    // Every plan that has a script array is saved, even when
                                    // nothing was removed from it.
                                    activity.storeHelper.savePlan(details);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failing plan is logged and skipped, so the remaining plans are still
                        // processed.
                        Logger.error("StoreTempActivity", "处理方案 " + plan.getDisplayName() + " 时出错: " + e.getMessage());
                    }
                }

                // The toast shows either the number of removed entries or, when none matched, a
                // not-found message.
                Toast.makeText(activity, count > 0 ? "成功删除 " + count + " 条相关话术" : "未找到相关话术", 0).show();
                return;
        }
    }
}
