/*
 * Keeps the tag list as a Gson JSON array under "customize_tag_items" and a running id counter
 * under "current_tag_id". addTag checks the name, draws the next id, rewrites the whole list, then
 * mirrors the names into "common_settings". Every read parses the stored JSON again and returns a
 * fresh list.
 */
package app.core3;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's script tags, stored in "CustomizeTagItems"; getInstance sets context, prefs and gson.
 */
public final class TagManager {
    public static TagManager instance;
    /**
     * These are declared as Object and cast at each use; they hold the Gson, SharedPreferences and
     * application Context.
     */
    public Object gson;
    public Object prefs;
    public Object context;

    public TagManager() {}

    public static synchronized TagManager getInstance(Context context) {
        TagManager tagManager;
        synchronized (TagManager.class) {
            if (instance == null) {
                TagManager newManager = new TagManager();
                // The application context is kept instead of the caller's, so the singleton does
                // not hold on to an activity.
                Context applicationContext = context.getApplicationContext();
                newManager.context = applicationContext;
                newManager.prefs = applicationContext.getSharedPreferences("CustomizeTagItems", 0);
                newManager.gson = new Gson();
                instance = newManager;
            }
            tagManager = instance;
        }
        return tagManager;
    }

    public final int addTag(String str) {
        TagItem tagItem = new TagItem(str);
        // A duplicate name returns -1 before an id is drawn, so failed adds do not advance the
        // counter.
        if (containsTag(str)) {
            return -1;
        }
        int tagId = nextTagId();
        tagItem.tagId = tagId;
        List<TagItem> tagItems = getTagItems();
        tagItems.add(tagItem);
        String json = ((Gson) this.gson).toJson(tagItems);
        ((SharedPreferences) this.prefs).edit().putString("customize_tag_items", json).apply();
        // apply() updates the in-memory preferences at once, so saveTagNames reads a list that
        // already includes the new tag.
        saveTagNames();
        return tagId;
    }

    public final List<TagItem> getTagItems() {
        String string = ((SharedPreferences) this.prefs).getString("customize_tag_items", "");
        Type parameterized = TypeToken.getParameterized(ArrayList.class, TagItem.class).getType();
        List<TagItem> list = (List) ((Gson) this.gson).fromJson(string, parameterized);
        return list == null ? new ArrayList() : list;
    }

    public final synchronized int nextTagId() {
        // The counter defaults to 0, so the first id is 1. It only grows in this class, so ids are
        // not reused and 0 never names an assigned tag.
        int tagId = ((SharedPreferences) this.prefs).getInt("current_tag_id", 0) + 1;
        ((SharedPreferences) this.prefs).edit().putInt("current_tag_id", tagId).apply();
        return tagId;
    }

    public final boolean containsTag(String str) {
        for (TagItem tagItem : getTagItems()) {
            // Items with tagId 0 are skipped, so an entry that never got an id does not block its
            // name.
            if (tagItem.tagId != 0 && tagItem.name.equals(str)) {
                return true;
            }
        }
        return false;
    }

    public final void saveTagNames() {
        List<TagItem> tagItems = getTagItems();
        String[] names = new String[tagItems.size()];
        for (int index = 0; index < tagItems.size(); index++) {
            names[index] = tagItems.get(index).name;
        }
        SharedPreferences.Editor editor = ((Context) this.context).getSharedPreferences("common_settings", 0).edit();
        // Names are joined with "/#/", so tags a and b are stored as a/#/b.
        editor.putString("customize_tags", TextUtils.join("/#/", names));
        editor.apply();
    }
}
