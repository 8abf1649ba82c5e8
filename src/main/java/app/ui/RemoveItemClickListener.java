/*
 * Removes a row from a LinearLayout when a button inside that row is clicked, taking the clicked
 * view's parent as the row.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

public final class RemoveItemClickListener implements View.OnClickListener {
    public final int mode;
    public final LinearLayout container;

    public RemoveItemClickListener(LinearLayout container, int type) {
        this.mode = type;
        this.container = container;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                LinearLayout container = this.container;
                // The clicked view must sit directly inside the row and the row directly inside
                // container; every mode runs this same removal.
                container.removeView((View) view.getParent());
                return;
            case 1:
                LinearLayout container2 = this.container;
                container2.removeView((View) view.getParent());
                return;
            case 2:
                LinearLayout container3 = this.container;
                container3.removeView((View) view.getParent());
                return;
            default:
                LinearLayout container4 = this.container;
                container4.removeView((View) view.getParent());
                return;
        }
    }
}
