package base;

import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfoAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Change tracking for a plan: the setters mark nothing, so a plan counts as modified when its JSON
 * differs from the snapshot taken at the last save or load. A plan never saved is modified.
 */
public class PlanBase {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(PlanScriptsInfo.class, new PlanScriptsInfoAdapter()).create();

    private transient String savedJson;

    public final boolean isModified() {
        return savedJson == null || !savedJson.equals(GSON.toJson(this));
    }

    public final void clearModified() {
        savedJson = GSON.toJson(this);
    }
}
