/*
 * Closes the dialog it was built with whenever the attached view is clicked. Every index value, 0
 * through 9 and any other through the default branch, runs the same dismiss call. So the index a
 * caller picks never changes what a click does.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
    /**
     * Selector for the switch in onClick; it does not change the outcome, since every branch
     * dismisses.
     */
    public final int index;

    /**
     * The one dialog this listener closes; each instance is bound to a single dialog at
     * construction.
     */
    public final Dialog dialog;

    public DialogDismissListener(Dialog dialog, int index) {
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        switch (index) {
            case 0: { // AddScriptActivity
                dialog.dismiss();
                break;
            }
            case 1: { // AiAfterSaleScriptsActivity
                dialog.dismiss();
                break;
            }
            case 2: { // AiAfterSaleScriptsActivity
                dialog.dismiss();
                break;
            }
            case 3: { // AiAfterSaleScriptsActivity
                dialog.dismiss();
                break;
            }
            case 4: { // AiCustomizeScriptsActivity
                dialog.dismiss();
                break;
            }
            case 5: { // AiCustomizeScriptsActivity
                dialog.dismiss();
                break;
            }
            case 6: {
                dialog.dismiss();
                break;
            }
            case 7: { // AiPromotionScriptsActivity
                dialog.dismiss();
                break;
            }
            case 8: { // AiTransitionScriptsActivity
                dialog.dismiss();
                break;
            }

            // Indexes outside 0 to 9 land here and still dismiss. The default label sits before
            // case 9, but Java matches cases by value, so 9 still takes its own branch.
            default: {
                dialog.dismiss();
                break;
            }

            case 9: { // TranscriptScriptActivity
                dialog.dismiss();
                break;
            }
        }
    }
}
