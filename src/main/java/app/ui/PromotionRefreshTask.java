/*
 * Runs one of three updates on AiPromotionScriptsActivity, chosen by mode: 0 closes confirmDialog
 * if it is showing, 1 starts generateBatch, and any other value shows the pending items as
 * results.
 */
package app.ui;

import android.app.Dialog;

import com.garrato.af_pub.activity.AiPromotionScriptsActivity;

public final class PromotionRefreshTask implements Runnable {
    public final AiPromotionScriptsActivity activity;
    public final int mode;

    public PromotionRefreshTask(AiPromotionScriptsActivity activity1, int type) {
        this.mode = type;
        this.activity = activity1;
    }

    @Override
    public final void run() {
        AiPromotionScriptsActivity areaSelectedText = this.activity;
        switch (mode) {
            case 0:
                Dialog onResume = areaSelectedText.confirmDialog;
                if(onResume != null && onResume.isShowing()) {
                    areaSelectedText.confirmDialog.dismiss();
                }
                break;
            case 1:
                areaSelectedText.generateBatch();
                break;
            default:
                // Visibility 0 is View.VISIBLE. The lists are then refilled from pendingItems with
                // one TRUE flag per item, so both lists keep the same length and every item starts
                // selected.
                areaSelectedText.tagPanel.setVisibility(0);
                areaSelectedText.scriptTexts.clear();
                areaSelectedText.selectedFlags.clear();
                areaSelectedText.scriptTexts.addAll(areaSelectedText.pendingItems);

                for(int i = 0; i < areaSelectedText.pendingItems.size(); ++i) {
                    areaSelectedText.selectedFlags.add(Boolean.TRUE);
                }

                areaSelectedText.adapter.notifyDataSetChanged();
                areaSelectedText.onChanged();
                areaSelectedText.panelController.setPanelVisible(Boolean.TRUE);
                // The generate button is relabelled to read "regenerate" once results are shown.
                areaSelectedText.generateButton.setText("重新生成");
        }
    }
}
