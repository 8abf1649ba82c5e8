package app.core3;

import android.widget.ListView;

import app.settings.KeywordAdapter;

import java.util.ArrayList;

/**
 * SearchPanel also casts the host to app.playback.BaseActivity, so implementers must be of that type as well.
 */
public interface SearchHost {
    ListView getListView();

    void replaceItem(int position, String newText);

    KeywordAdapter getAdapter();

    ArrayList getMatches();

    void replaceAllText(String replaceWith, String searchFor);
}
