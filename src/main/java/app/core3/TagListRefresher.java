/*
 * Rebuilds the tag spinner from TagManager's current list through TagDialogs.setupTagSpinner, then
 * moves the selection to the last tag.
 */
package app.core3;

import android.widget.Spinner;

import java.util.List;

import app.dialog.ConfirmAction;
import app.ui.BaseAudioScriptsActivity;

public final class TagListRefresher implements Runnable {
    public final TagManager tagManager;
    public final BaseAudioScriptsActivity context;
    public final Spinner spinner;
    public final String initialTag;
    public final ConfirmAction listener;

    public TagListRefresher(TagManager tagManager, BaseAudioScriptsActivity context, Spinner spinner, String initialTag, ConfirmAction listener) {
        this.tagManager = tagManager;
        this.context = context;
        this.spinner = spinner;
        this.initialTag = initialTag;
        this.listener = listener;
    }

    @Override
    public final void run() {
        TagManager tagManager = this.tagManager;
        List tags = tagManager.getTagItems();
        BaseAudioScriptsActivity context = this.context;
        Spinner spinner = this.spinner;
        ConfirmAction listener = this.listener;
        TagDialogs.setupTagSpinner(context, spinner, tagManager, tags, initialTag, listener);
        // Tags follow the none and add entries, with tag i at position i + 2, so size + 1 is the
        // last tag, the one addTag just appended; with 3 tags that is position 4. With no tags,
        // position 0 is selected.
        if (tags.size() > 0) {
            spinner.setSelection(tags.size() + 1);
        } else {
            spinner.setSelection(0);
        }
    }
}
