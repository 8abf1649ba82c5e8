/*
 * Serves as a window-insets listener that pads a view so its content clears the system bars, and
 * as a tab configuration strategy that names tabs from a shared title list. The kind passed to the
 * constructor picks the padding rule, though onConfigureTab never reads it. The insets path keeps
 * no state: each dispatch reads the current system-bar insets and overwrites the view's padding.
 * Repeated dispatches, such as after rotation or a bar change, therefore replace the earlier
 * values instead of adding to them.
 */
package app.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.garrato.af_pub.activity.HomeActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Its only field is the final kind, so no dispatch leaves anything behind that would change how a
 * later call on the same instance behaves.
 */
public final class ActivityInsetsHandler implements OnApplyWindowInsetsListener, TabLayoutMediator.TabConfigurationStrategy {

    /**
     * Fixed for the instance's lifetime. onApplyWindowInsets uses 0 to 24 and the default;
     * onConfigureTab is for kind 6.
     */
    public final int kind;

    /**
     * Accepts any int; a value with no matching case in onApplyWindowInsets falls to the default
     * branch, so an unknown kind still pads all four sides.
     */
    public ActivityInsetsHandler(int kind) {
        this.kind = kind;
    }

    /**
     * Kind 6: the home tabs take their titles from HomeActivity.tabTitles.
     */
    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        // TabLayoutMediator calls this once for each tab when it builds the tab row, passing the
        // tab's zero-based position, so tabTitles needs an entry for every page the mediator's
        // adapter reports; position 0 gets the first title.
        tab.setText(HomeActivity.tabTitles.get(position));
    }

    /**
     * The system-bar type covers the status, navigation and caption bars but not display cutouts
     * or the on-screen keyboard, so the padding does not account for those.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View applyWindowInsets, WindowInsetsCompat windowInsets) {
        // Every branch pads the view by the system-bar inset and returns the incoming insets
        // unchanged, so they reach further listeners as well. Kind 6 has no case and, like any
        // value above 24, falls to the default branch. Only kind 22 differs.
        switch (this.kind) {
            case 0:
                // setPadding sets absolute values, so any padding the view had from its layout is
                // discarded, not added to. For example, a top status-bar inset of 63 and a bottom
                // navigation-bar inset of 126 with no side insets give padding (0, 63, 0, 126).
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            case 1:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            case 2:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            case 3:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            case 4:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            case 5:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            case 7:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            case 8:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            case 9:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            case 10:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            case 11:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            case 12:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            case 13:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            case 14:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            case 15:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            case 16:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            case 17:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            case 18:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            case 19:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            case 20:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            case 21:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            case 22:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Kind 22 keeps the left, top and right insets but forces bottom padding to 0, so
                // the content extends down behind the navigation bar; with insets (0, 63, 0, 126)
                // the padding becomes (0, 63, 0, 0). Any bottom padding the view had before is
                // cleared as well.
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, 0);
                return windowInsets;
            case 23:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            case 24:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            // Also reached by negative kinds; the padding it applies is identical to cases 0
            // through 21, 23 and 24.
            default:
                insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                applyWindowInsets.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
        }
    }
}
