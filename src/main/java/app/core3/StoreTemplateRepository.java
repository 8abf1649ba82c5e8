/*
 * Reads JSON lists of InfoItem and StoreTemplate objects stored with Gson in the "StoreTemplates"
 * preferences. Each getter parses the stored string on every call and returns a new list, so
 * changes callers make to it are not persisted.
 */
package app.core3;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.playback.BaseActivity;

public final class StoreTemplateRepository {
    public static StoreTemplateRepository instance;
    public SharedPreferences prefs;
    public Gson gson;

    public StoreTemplateRepository(BaseActivity baseActivity) {
        this.prefs = baseActivity.getSharedPreferences("StoreTemplates", 0);
        this.gson = new Gson();
    }

    /**
     * This constructor leaves prefs and gson null; both must be assigned before either getter is
     * called.
     */
    public StoreTemplateRepository() {}

    public final List getCustomizeInfoItems() {
        String string = this.prefs.getString("customize_info_items", "");
        // TypeToken.getParameterized supplies the element type that erasure removes, so Gson
        // builds InfoItem objects instead of maps.
        Type parameterized = TypeToken.getParameterized(ArrayList.class, InfoItem.class).getType();
        List list = gson.fromJson(string, parameterized);
        // A null parse result becomes a new empty list, so callers never receive null.
        return list == null ? new ArrayList() : list;
    }

    public final List getTemplates() {
        String string = this.prefs.getString("templates", "");
        Type parameterized = TypeToken.getParameterized(ArrayList.class, StoreTemplate.class).getType();
        List list = gson.fromJson(string, parameterized);
        return list == null ? new ArrayList() : list;
    }

    /**
     * A shop whose name the transition scripts are written for.
     */
    public static final class StoreTemplate {
        public int id;
        public String storeName;
    }
}
