/*
 * Runs one of three UI steps on the transcript script activity: closing its dialog, starting a
 * rewrite, or loading pending results into the list and switching the screen to its result state.
 */
package app.ui;

import android.view.View;

import com.garrato.af_pub.activity.TranscriptScriptActivity;

import java.util.ArrayList;

public final class UiRefreshRunnable implements Runnable {
    public final TranscriptScriptActivity activity;
    public final int mode;

    public UiRefreshRunnable(TranscriptScriptActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        TranscriptScriptActivity activity = this.activity;
        switch (mode) {
            case 0:
                // Dismisses only when the dialog exists and is showing, so a second run does
                // nothing.
                if (activity.dialog != null && activity.dialog.isShowing()) {
                    activity.dialog.dismiss();
                    return;
                }
                return;
            case 1:
                activity.submitRewrite();
                return;
            default:
                activity.resultPanel.setVisibility(View.VISIBLE);
                int checkIndex = 0;
                if (activity.scriptType == 2) {
                    activity.countHint.setVisibility(View.GONE);
                    activity.tagSpinner.setVisibility(View.GONE);
                }
                // Both lists are cleared before refilling so that checked stays the same length as
                // scriptTexts; three pending scripts give three texts and three true flags.
                activity.scriptTexts.clear();
                activity.checked.clear();
                ArrayList<String> pending = activity.pending;
                activity.scriptTexts.addAll(pending);
                // Every freshly loaded script starts out checked
                while (checkIndex < pending.size()) {
                    activity.checked.add(true);
                    checkIndex++;
                }
                // The adapter is notified only after both lists are filled, then onChanged and the
                // editor panel follow.
                activity.adapter.notifyDataSetChanged();
                activity.onChanged();
                Boolean isChecked = true;
                activity.scriptEditor.setPanelVisible(isChecked);
                activity.startButton.setText("重新转写");
                return;
        }
    }
}
