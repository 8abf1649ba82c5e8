package app.core3;

import android.widget.ListView;

import app.search.SearchResultAdapter;

import java.util.ArrayList;

/**
 * SearchPanel also casts the host to app.playback.BaseActivity, so implementers must be of that type as well.
 */
public interface SearchHost {
    ListView getListView();

    void replaceItem(int position, String newText);

    SearchResultAdapter getAdapter();

    ArrayList getMatches();

    void replaceAllText(String replaceWith, String searchFor);
}
