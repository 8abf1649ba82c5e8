/*
 * Debounces text edits by cancelling the previously posted task and posting a new one on a
 * Handler, so only the last edit within the delay gets processed. Mode 0, set by the first
 * constructor, uses the activity's handler and keeps its pending PendingTask in an instance field.
 * Mode 1 receives the Handler itself and keeps the pending runnable in the static
 * TagDialogs.emojiCompat, which every mode-1 watcher shares.
 */
package app.ui;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.audio.rewrite.AudioScriptHelper;
import app.core3.TagDialogs;
import app.core3.TagListAdapter;

import com.garrato.af_pub.activity.InteractionQuestionActivity;

public final class DelayedTextWatcher implements TextWatcher {
    public final Object extra;
    public final Object source;
    public final TextView view;
    public final int mode;
    /**
     * Holds the last posted PendingTask in mode 0, but the Handler passed to the second
     * constructor in mode 1, so its meaning depends on mode.
     */
    public Object pendingTask;

    public DelayedTextWatcher(InteractionQuestionActivity activity, TextView view, LinearLayout container) {
        this.mode = 0;
        this.extra = activity;
        this.view = view;
        this.source = container;
    }

    public DelayedTextWatcher(Handler handler, EditText editor, TagListAdapter adapter, AudioScriptHelper helper) {
        this.mode = 1;
        this.pendingTask = handler;
        this.view = editor;
        this.source = adapter;
        this.extra = helper;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        int mode = this.mode;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        int mode = this.mode;
    }

    private void onTextAdded(int start, int before, int count, CharSequence text){
    }
    private void onTextRemoved(int start, int before, int count, CharSequence text){
    }
    private void onTextReplaced(int start, int before, int count, CharSequence text){
    }
    private void onTextCleared(int start, int before, int count, CharSequence text){
    }

    // Debounces edits: any pending task is cancelled and a new one runs 500 ms later
    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.mode) {
            case 0:
                InteractionQuestionActivity activity = (InteractionQuestionActivity) this.extra;
                activity.handler.removeCallbacks((PendingTask) this.pendingTask);
                PendingTask pendingTask = new PendingTask(this, editable, this.view, (LinearLayout) this.source, 1);
                this.pendingTask = pendingTask;
                activity.handler.postDelayed(pendingTask, 500L);
                return;
            default:
                androidx.emoji2.text.k_2 previous = TagDialogs.emojiCompat;
                // In mode 1 the Handler sits in pendingTask, while the cancellable runnable is the
                // static field; since that field is shared, an edit in one mode-1 watcher cancels
                // a pending task posted by another.
                Handler handler = (Handler) this.pendingTask;
                if (previous != null) {
                    handler.removeCallbacks(previous);
                }
                TagDialogs.emojiCompat = new androidx.emoji2.text.k_2(editable, (EditText) this.view, (TagListAdapter) this.source, (AudioScriptHelper) this.extra);
                handler.postDelayed(TagDialogs.emojiCompat, 500L);
                return;
        }
    }
}
