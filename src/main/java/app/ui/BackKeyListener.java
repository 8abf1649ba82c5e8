/*
 * Closes the tag search when the back key is released over the view it is attached to.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

public final class BackKeyListener implements View.OnKeyListener {
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        BaseAudioScriptsActivity activity = this.activity;
        // 4 is KEYCODE_BACK, 1 is ACTION_UP
        if (keyCode == 4) {
            // Only the up event closes the search and is consumed. The down event returns false,
            // so one press closes once and other handlers still see the down event.
            if (event.getAction() == 1) {
                activity.closeTagSearch();
                return true;
            }
        }

        return false;
    }

    public final BaseAudioScriptsActivity activity;

    public BackKeyListener(BaseAudioScriptsActivity activity) {
        super();
        this.activity = activity;
    }
}
