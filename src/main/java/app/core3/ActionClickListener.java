/*
 * Confirm callback that opens VoiceActivity in edit mode for the owning TagListAdapter, passing
 * the adapter's rootPath as the "planId" extra and starting the activity from the adapter's
 * context.
 */
package app.core3;

import android.content.Intent;

import com.garrato.af_pub.activity.VoiceActivity;

public final class ActionClickListener implements ActionCallback {
    public final int type;
    public final TagListAdapter owner;

    /**
     * type picks the switch branch in onConfirm: 0 takes the first case, and any other value takes
     * the default case.
     */
    public ActionClickListener(TagListAdapter tagListAdapter, int type) {
        this.type = type;
        this.owner = tagListAdapter;
    }

    @Override
    public final void onConfirm() {
        switch (this.type) {
            case 0:
                TagListAdapter tagListAdapter = this.owner;
                // Calling getClass() on a null owner throws NullPointerException here, before any
                // Intent is built or activity started.
                tagListAdapter.getClass();
                Intent intent = new Intent(tagListAdapter.context, (Class<?>) VoiceActivity.class);
                intent.putExtra("planId", tagListAdapter.rootPath);
                intent.putExtra("pageType", "edit");
                tagListAdapter.context.startActivity(intent);
                break;
            default:
                TagListAdapter otherAdapter = this.owner;
                otherAdapter.getClass();
                Intent otherIntent = new Intent(otherAdapter.context, (Class<?>) VoiceActivity.class);
                otherIntent.putExtra("planId", otherAdapter.rootPath);
                otherIntent.putExtra("pageType", "edit");
                otherAdapter.context.startActivity(otherIntent);
                break;
        }
    }
}
