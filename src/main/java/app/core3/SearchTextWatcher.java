/*
 * Debounces the search input. Each edit cancels any pending task and schedules a new one 500 ms
 * later, so only a pause in typing starts the search. The panel form posts a TaskRunnable and the
 * host form posts an ActionRunnable, each carrying this watcher and the edited text.
 */
package app.core3;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

public final class SearchTextWatcher implements TextWatcher {
    public final SearchPanel panel;
    public final Handler handler;
    /** The script screen searched when built with mode 1; null for the panel watcher. */
    public final Object host;

    public SearchTextWatcher(SearchPanel panel) {
        this.panel = panel;
        // new Handler() binds to the looper of the thread that creates it, so the watcher must be
        // built on a thread that has one.
        this.handler = new Handler();
        this.host = null;
    }

    public SearchTextWatcher(Object host, int mode) {
        this.panel = null;
        this.handler = new Handler();
        this.host = host;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(host != null ? new app.task.ActionRunnable(this, 18, editable) : new app.live.task.TaskRunnable(this, 20, editable), 500L);
    }
}
