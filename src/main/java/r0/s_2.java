package r0;

import app.core3.ActionCallback;
import app.core3.SearchHost;
import app.core3.SearchPanel;

/**
 * Confirmed "replace all" of a search panel (kind 4; despite the package, this is app code): the
 * screen replaces every occurrence of the search text.
 */
public final class s_2 implements ActionCallback {
    public final int kind;
    public final SearchPanel panel;

    public s_2(int kind, SearchPanel panel) {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public void onConfirm() {
        // Every screen's replaceAllText takes the search text first, then its replacement.
        ((SearchHost) panel.callback).replaceAllText(panel.searchText, panel.replaceText);
        // The old matches point into texts that have changed.
        panel.matchList.clear();
        panel.currentIndex = -1;
        panel.adapter.selection = null;
        panel.adapter.notifyDataSetChanged();
        panel.updateCounter();
    }
}
