package app.callback;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;

/**
 * Draws the activity behind the system bars on API 31 and later; the screens pad themselves by
 * the system-bar insets.
 */
public final class EdgeToEdgeApi31 {
    public final Activity activity;

    public EdgeToEdgeApi31(Activity activity) {
        this.activity = activity;
    }

    public void enable() {
        Window window = activity.getWindow();
        window.setDecorFitsSystemWindows(false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }
}
