/*
 * Keeps row 0 of a multi-choice AlertDialog in step with the other rows as a select-all entry,
 * writing every change both to the shared checked array and to the dialog's ListView.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garrato.af_pub.activity.OverviewScriptsActivity;

public final class SelectAllChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checked;

    public SelectAllChoiceListener(boolean[] zArr) {
        this.checked = zArr;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i, boolean z) {
        int defaultMode = OverviewScriptsActivity.defaultMode;
        // Toggling row 0 sets every row, row 0 included, to the same state.
        if (i == 0) {
            int i2 = 0;
            while (i2 < this.checked.length) {
                this.checked[i2] = z;
                ((AlertDialog) dialogInterface).getListView().setItemChecked(i2, z);
                i2++;
            }
            return;
        }
        this.checked[i] = z;
        // Checking a row checks row 0 only if rows 1 onward are all checked; with three rows,
        // checking row 2 while row 1 is on checks row 0. Unchecking any row unchecks row 0.
        if (z) {
            int i3 = 1;
            while (i3 < this.checked.length) {
                if (!this.checked[i3]) {
                    return;
                }
                i3++;
            }
            this.checked[0] = true;
            ((AlertDialog) dialogInterface).getListView().setItemChecked(0, true);
            return;
        }
        this.checked[0] = false;
        ((AlertDialog) dialogInterface).getListView().setItemChecked(0, false);
    }
}
