/*
 * Runs one of three updates on AiProductDescScriptsActivity, chosen by mode: 0 dismisses its
 * dialog when it is showing, 1 calls requestExpand, and any other value loads unusedList into the
 * script list.
 */
package app.ui;

import android.app.Dialog;

import com.garrato.af_pub.activity.AiProductDescScriptsActivity;

public final class ProductDescRefreshTask implements Runnable {
    public final AiProductDescScriptsActivity activity;
    public final int mode;

    public ProductDescRefreshTask(AiProductDescScriptsActivity activity4, int type) {
        mode = type;
        activity = activity4;
    }

    @Override
    public final void run() {
        AiProductDescScriptsActivity target = activity;
        switch (mode) {
            case 0:
                Dialog dialog = target.dialog;
                if (dialog != null && dialog.isShowing()) {
                    target.dialog.dismiss();
                }
                break;
            case 1:
                int currentNumber = AiProductDescScriptsActivity.INITIAL_POS;
                target.requestExpand();
                break;
            default:
                // scriptTexts and selectedFlags are rebuilt together, so every script gets a TRUE
                // flag at the same index and starts selected; the adapter then redraws and the
                // panel is shown.
                target.scriptTexts.clear();
                target.selectedFlags.clear();
                target.scriptTexts.addAll(target.unusedList);
                for(int i = 0; i < target.unusedList.size(); ++i) {
                    target.selectedFlags.add(Boolean.TRUE);
                }
                target.scriptAdapter.notifyDataSetChanged();
                target.onChanged();
                target.scriptBinder.setPanelVisible(Boolean.TRUE);
        }
    }
}
