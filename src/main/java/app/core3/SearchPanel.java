/*
 * Holds the find-and-replace state for a list screen and wires up the bar's controls. The host
 * supplies the list view, its adapter and the line texts. matchList stores the hit positions,
 * currentIndex picks one of them, and the adapter's selection is kept equal to that pick. bind
 * stores the views and attaches one SearchTextWatcher and six SearchButtonListener instances.
 * setPanelVisible and the button actions need bind to have run first, while updateCounter simply
 * does nothing without a counter view.
 */
package app.core3;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.settings.Selection;
import app.settings.KeywordAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Find-and-replace bar state. matchList holds Selection entries, and currentIndex is -1 when
 * nothing is selected. The view fields stay null until bind.
 */
public final class SearchPanel {
    public final app.playback.BaseActivity callback;
    public final KeywordAdapter adapter;
    public final ListView listView;
    /**
     * Each Selection pairs a line index with a character offset into that line's text in matches.
     * SearchButtonListener keeps the offsets current after a replacement.
     */
    public final ArrayList matchList;
    /**
     * Holds the host's line texts, indexed by list position. A replacement reads the original line
     * from here.
     */
    public final List matches;
    public EditText searchInput;
    public EditText replaceInput;
    public ImageView prevButton;
    public ImageView nextButton;
    public TextView replaceButton;
    public TextView replaceAllButton;
    public TextView resultCount;
    public TextView panelToggle;
    public RelativeLayout replacePanel;
    public ImageView closeButton;
    /**
     * The current query; its length sets how many characters a replacement removes.
     */
    public String searchText;
    public String replaceText;
    public int currentIndex;

    /**
     * A host that is not also a app.playback.BaseActivity fails here with ClassCastException.
     */
    public SearchPanel(SearchHost activity) {
        this.searchText = "";
        this.replaceText = "";
        this.matchList = new ArrayList<>();
        this.currentIndex = -1;
        this.callback = (app.playback.BaseActivity) activity;
        this.matches = activity.getMatches();
        this.adapter = activity.getAdapter();
        this.listView = activity.getListView();
    }

    /**
     * Steps through the matches with wrap-around. With 3 matches, forward from index 2 goes to 0,
     * and backward from 0 gives (3 + -1) % 3 = 2. From the unselected -1, forward gives 0 and
     * backward gives (3 - 2) % 3 = 1. An empty list changes nothing.
     */
    public void move(boolean forward) {
        ArrayList arrayList = this.matchList;
        if (!arrayList.isEmpty()) {
            if (forward) {
                this.currentIndex = (this.currentIndex + 1) % arrayList.size();
            } else {
                int i = this.currentIndex - 1;
                this.currentIndex = ((arrayList.size() + i) % arrayList.size());
            }
            Selection argsToMatch = (Selection) arrayList.get(this.currentIndex);
            int i2 = argsToMatch.line;
            // Scrolls the list to the match's line before the adapter redraws the new selection.
            if (this.adapter != null && this.listView != null) {
                this.listView.smoothScrollToPosition(i2);
            }
            this.adapter.selection = argsToMatch;
            this.adapter.notifyDataSetChanged();
            updateCounter();
        }
    }

    /**
     * The position is shown 1-based: currentIndex 0 of 4 matches reads 1/4. If there are matches
     * but none is selected, it reads 0/N.
     */
    public void updateCounter() {
        if (this.resultCount != null) {
            ArrayList matchList = this.matchList;
            if (matchList.isEmpty()) {
                this.resultCount.setText("无结果");
            } else {
                this.resultCount.setText((this.currentIndex + 1) + "/" + matchList.size());
            }
        }
    }

    /**
     * Showing only reveals the toggle. Hiding also collapses the replace row, clears both inputs
     * and sets the index to -1. Clearing searchInput also fires the SearchTextWatcher attached in
     * bind.
     */
    public void setPanelVisible(Boolean visible) {
        if (visible) {
            this.panelToggle.setVisibility(View.VISIBLE);
        } else {
            this.panelToggle.setVisibility(View.GONE);
            replacePanel.setVisibility(View.GONE);
            this.replaceInput.setText("");
            this.searchInput.setText("");
            this.currentIndex = -1;
        }
    }

    public void bind(EditText searchInput, EditText replaceInput,
                     ImageView prevButton, ImageView nextButton,
                     TextView replaceButton, TextView replaceAllButton,
                     TextView resultCount, TextView panelToggle,
                     RelativeLayout replacePanel, ImageView closeButton) {
        this.searchInput = searchInput;
        this.replaceInput = replaceInput;
        this.prevButton = prevButton;
        this.nextButton = nextButton;
        this.replaceButton = replaceButton;
        this.replaceAllButton = replaceAllButton;
        this.resultCount = resultCount;
        this.panelToggle = panelToggle;
        this.replacePanel = replacePanel;
        this.closeButton = closeButton;

        // The action codes passed here must match the cases in SearchButtonListener.onClick.
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        this.prevButton.setOnClickListener(new SearchButtonListener(this, 0));
        this.nextButton.setOnClickListener(new SearchButtonListener(this, 1));
        this.replaceButton.setOnClickListener(new SearchButtonListener(this, 2));
        this.replaceAllButton.setOnClickListener(new SearchButtonListener(this, 3));
        this.panelToggle.setOnClickListener(new SearchButtonListener(this, 4));
        this.closeButton.setOnClickListener(new SearchButtonListener(this, 5));
    }
}
