/*
 * Handles clicks for every control of the find-and-replace bar, using the action code assigned in
 * SearchPanel.bind. Codes 0 and 1 step backward and forward, 2 replaces the current match, 3 asks
 * before replacing all, 4 toggles the replace row, and 5 hides it. Whenever the replace row ends
 * up hidden, the query, the adapter keyword and the highlight are cleared. A single replacement
 * edits the line through the host and then repairs matchList in place, so the offsets and the
 * counter stay right without a fresh search.
 */
package app.core3;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.settings.Selection;
import app.settings.KeywordAdapter;
import app.text.StringJoiner;

public final class SearchButtonListener implements View.OnClickListener {
    public final int action;
    public final SearchPanel panel;

    public SearchButtonListener(SearchPanel panel, int action) {
        this.action = action;
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            // An unknown action code falls through into case 5 and behaves like the close button.
            default:
            case 5: {
                SearchPanel panel = this.panel;
                panel.replacePanel.setVisibility(View.GONE);
                if (panel.replacePanel.getVisibility() == View.GONE) {
                    panel.searchText = "";
                    panel.searchInput.setText("");
                    KeywordAdapter adapter = panel.adapter;
                    adapter.keyword = "";
                    adapter.selection = null;
                    adapter.notifyDataSetChanged();
                }
            } break;
            case 4: {
                SearchPanel panel = this.panel;
                // Flips the replace row. Hiding it also resets the query and the highlight;
                // showing it leaves them as they are.
                boolean visible = panel.replacePanel.getVisibility() == View.VISIBLE;
                panel.replacePanel.setVisibility(visible ? View.GONE : View.VISIBLE);
                if (panel.replacePanel.getVisibility() == View.GONE) {
                    panel.searchText = "";
                    panel.searchInput.setText("");
                    KeywordAdapter adapter = panel.adapter;
                    adapter.keyword = "";
                    adapter.selection = null;
                    adapter.notifyDataSetChanged();
                }
            } break;
            case 0: {
                SearchPanel panel = this.panel;
                panel.move(false);
            } break;
            case 1: {
                SearchPanel panel = this.panel;
                panel.move(true);
            } break;
            case 2: {
                final SearchPanel panel = this.panel;
                // The replace text is stored on the panel even when it is empty and the action
                // stops.
                String replaceWith = StringJoiner.textOf(panel.replaceInput);
                panel.replaceText = replaceWith;
                if (TextUtils.isEmpty(replaceWith)) {
                    Toast.makeText(panel.replaceInput.getContext(), "请输入替换内容", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Replacing stops both when the list is empty and when currentIndex is -1, meaning
                // no match is selected yet.
                if (panel.matchList.isEmpty() || panel.currentIndex < 0) {
                    Toast.makeText(panel.replaceInput.getContext(), "没有可替换的内容", Toast.LENGTH_SHORT).show();
                    break;
                }
                Selection current = (Selection) panel.matchList.get(panel.currentIndex);
                int line = current.line;
                String content = (String) panel.matches.get(line);
                int startOffset = current.offset;
                String before = content.substring(0, startOffset);
                // The match is cut out using the length of searchText. For example, content
                // "abcXYZdef" with offset 3, searchText "XYZ" and replacement "Q" gives before
                // "abc", after "def" and the result "abcQdef".
                int endOffset = startOffset + panel.searchText.length();
                String after = content.substring(endOffset);
                String updatedContent = before + replaceWith + after;
                ((SearchHost) panel.callback).replaceItem(line, updatedContent);
                // Once the replaced entry is removed, currentIndex already points at the match
                // that followed it, if there was one.
                panel.matchList.remove(panel.currentIndex);
                // Later matches on the same line shift by the change in length. In the example
                // above, delta is 1 - 3 = -2, so a match at offset 7 moves to 5. Matches on other
                // lines, or earlier on this line, keep their offsets.
                int delta = replaceWith.length() - panel.searchText.length();
                for (int i = 0; i < panel.matchList.size(); i++) {
                    Selection other = (Selection) panel.matchList.get(i);
                    if (other.line == line && other.offset > startOffset) {
                        panel.matchList.set(i, new Selection(line, other.offset + delta));
                    }
                }
                int nextIndex = panel.currentIndex;
                // When the last entry was replaced, the index is clamped to the new last entry. An
                // empty list gives -1 here, and the branch below sets -1 as well.
                if (nextIndex >= panel.matchList.size()) {
                    nextIndex = panel.matchList.size() - 1;
                }
                panel.currentIndex = nextIndex;
                if (panel.matchList.isEmpty()) {
                    panel.adapter.selection = null;
                    panel.currentIndex = -1;
                } else {
                    panel.adapter.selection = (Selection) panel.matchList.get(panel.currentIndex);
                    int nextLine = ((Selection) panel.matchList.get(panel.currentIndex)).line;
                    if (panel.adapter != null && panel.listView != null) {
                        panel.listView.smoothScrollToPosition(nextLine);
                    }
                }
                // Both branches end by refreshing the adapter and redrawing the counter.
                panel.adapter.notifyDataSetChanged();
                panel.updateCounter();
            } break;
            case 3: {
                final SearchPanel panel = this.panel;
                String replaceWith = StringJoiner.textOf(panel.replaceInput);
                panel.replaceText = replaceWith;
                if (TextUtils.isEmpty(replaceWith)) {
                    Toast.makeText(panel.replaceInput.getContext(), "请输入替换内容", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Unlike a single replacement, this needs only a non-empty match list, not a
                // selected match.
                if (panel.matchList.isEmpty()) {
                    Toast.makeText(panel.replaceInput.getContext(), "没有可替换的内容", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Nothing is replaced until the dialog is confirmed. The confirm listener is built
                // with code 4 and the panel, and no listener is given for cancel.
                AppUtils.showConfirmDialog(panel.replaceInput.getContext(),
                        "提示", "确定替换所有内容吗？", "确定", "取消",
                        new r0.s_2(4, panel), null);
            } break;
        }
    }
}
