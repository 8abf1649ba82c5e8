/*
 * Keeps the plan index in memory and on disk. The constructor loads plans.json under plan_details
 * into planList, and starts with an empty list when the load yields null. getPlan and savePlan
 * look a plan up by scanning for a matching id, while addPlan and savePlan write the index again
 * after a change. Every public instance method is synchronized on the one shared instance, so all
 * callers see the same list. readEntryText is a standalone static helper that reads a stream to
 * its end.
 */
package app.plan;

import android.content.Context;

import com.garrato.af_pub.plans.PlanAbstract;
import com.garrato.af_pub.plans.PlanDetails;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import app.core3.AppUtils;
import app.core3.Logger;

/**
 * The plan store: an index of PlanAbstract entries (filesDir/plan_details/plans.json), each with its
 * details in filesDir/plan_details/&lt;id&gt;/details.json.
 */
public final class PlanManager {
    private static final String TAG = "PlanManager";
    /**
     * The single shared store, created by the first getInstance call and kept for the life of the
     * process.
     */
    private static PlanManager instance;

    /**
     * Holds the application context that getInstance passes in, not the caller's own context.
     */
    public final Object context;
    public final ArrayList<PlanAbstract> planList;
    private final File planDir;
    private final Gson gson = new Gson();

    private PlanManager(Context context) {
        this.context = context;
        this.planDir = new File(context.getFilesDir(), "plan_details");
        // When the load yields null the list starts empty, so the later lookups and saves never
        // see a null list.
        PlanAbstract[] saved = (PlanAbstract[]) AppUtils.loadObjectFromFile(gson,
                new File(planDir, "plans.json").getPath(), PlanAbstract[].class);
        this.planList = saved == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(saved));
    }

    public static synchronized PlanManager getInstance(Context context) {
        if (instance == null) {
            // Passing the application context means the long-lived instance keeps no reference to
            // the activity that first asked for it.
            instance = new PlanManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized PlanAbstract[] getPlans() {
        // Returns a new array, so callers cannot add or remove plans through it, though the
        // PlanAbstract objects are shared.
        return planList.toArray(new PlanAbstract[0]);
    }

    /**
     * Null when no plan has the id.
     */
    public synchronized PlanDetails getPlan(String id) {
        for (PlanAbstract plan : planList) {
            // The first plan with a matching id wins, so with duplicate ids the earlier entry is
            // the one returned.
            if (plan.getId().equals(id)) {
                return plan.getDetails();
            }
        }
        return null;
    }

    /**
     * Writes the details if they changed, and the index.
     */
    public synchronized void savePlan(PlanDetails details) {
        for (PlanAbstract plan : planList) {
            if (plan.getId().equals(details.getId())) {
                // Only the id of the argument is used here; the plan writes the details object it
                // already holds.
                plan.saveDetails();
                savePlanList();
                return;
            }
        }
        // An unknown id changes nothing on disk and only logs.
        Logger.error(TAG, "savePlan: no plan with id " + details.getId());
    }

    /**
     * Stores the plan under a new id (copies and imports carry the id of their source).
     */
    public synchronized boolean addPlan(PlanDetails details) {
        // A fresh random id means a copy never collides with its source plan's id.
        String id = UUID.randomUUID().toString();
        String detailsPath = new File(new File(planDir, id), "details.json").getPath();
        PlanAbstract plan = new PlanAbstract(id, details.getDisplayName(), details.getPlatformID(), detailsPath, details);
        plan.saveDetails();
        // If no details file exists after the write, the plan is not listed and the index is left
        // as it was.
        if (!plan.getDetailsFile().exists()) {
            return false;
        }
        planList.add(plan);
        savePlanList();
        return true;
    }

    public synchronized void savePlanList() {
        AppUtils.saveObjectToFile(gson, planList, new File(planDir, "plans.json").getPath());
    }

    /**
     * The rest of the stream (one zip entry) as UTF-8 text; the stream stays open.
     */
    public static String readEntryText(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at end of stream, and only the n bytes actually read are copied on each
        // pass.
        for (int n = input.read(buffer); n != -1; n = input.read(buffer)) {
            output.write(buffer, 0, n);
        }
        // Decoding once at the end keeps a multi-byte character intact even when it is split
        // across two buffer reads.
        return output.toString(StandardCharsets.UTF_8.name());
    }
}
