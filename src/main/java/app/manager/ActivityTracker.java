package app.manager;

import android.content.Context;
import android.text.TextUtils;

/**
 * Holds the banned comment keywords of the account (common_settings banned_words, joined by
 * "/#/"), read once when the live service starts.
 */
public final class ActivityTracker {
    public final String[] keywords;

    public ActivityTracker(Context context) {
        String joined = context.getSharedPreferences("common_settings", Context.MODE_PRIVATE).getString("banned_words", "");
        keywords = TextUtils.isEmpty(joined) ? null : joined.split("/#/");
    }
}
