/*
 * Runs the tag search when the keyboard's search action is pressed in the tag search field.
 */
package app.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import app.text.StringJoiner;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled = false;
        // 3 is EditorInfo.IME_ACTION_SEARCH
        if (actionId == 3) {
            String query = StringJoiner.textOf(this.activity.tagSearchInput);
            // An empty query leaves the search open, but the action is still reported as handled,
            // so the keyboard does not act on it further.
            if (!query.isEmpty()) {
                this.activity.onSearchQueryChanged(query);
                this.activity.closeTagSearch();
            }

            handled = true;
        }

        return handled;
    }

    public final BaseAudioScriptsActivity activity;

    public SearchEditorActionListener(BaseAudioScriptsActivity activity) {
        super();
        this.activity = activity;
    }
}
