package app.ui;

import android.view.View;

import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;

/**
 * Steps of the custom script generator: kind 0 asks for the next batch (run on the executor),
 * kind 1 shows the generated scripts all ticked, kind 2 closes the loading dialog.
 */
public final class CustomizeUiTask implements Runnable {
    public final AiCustomizeScriptsActivity activity;
    public final int kind;

    public CustomizeUiTask(AiCustomizeScriptsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                activity.batchGenerate();
                return;
            case 1:
                activity.panelLayout.setVisibility(View.VISIBLE);
                activity.scriptTexts.clear();
                activity.checkedFlags.clear();
                for (Object script : activity.placeholderList) {
                    activity.scriptTexts.add((String) script);
                    activity.checkedFlags.add(true);
                }
                activity.scriptAdapter.notifyDataSetChanged();
                activity.onChanged();
                activity.viewBinder.setPanelVisible(Boolean.TRUE);
                return;
            default:
                if (activity.alertDialog != null && activity.alertDialog.isShowing()) {
                    activity.alertDialog.dismiss();
                }
        }
    }
}
