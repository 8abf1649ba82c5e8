/*
 * Shows a two-item popup (copy, export) over the long-pressed plan row and sends the chosen item
 * to a CallbackDispatcher built around a PendingAction that holds the fragment, the row position
 * and the export launcher.
 */
package app.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import androidx.activity.result.ActivityResultLauncher;

import com.garrato.af_pub.R;
import com.garrato.af_pub.fragment.HomeFragmentPlan;

import app.core2.CallbackDispatcher;
import app.ui.PendingAction;

/**
 * A long press on a plan offers copy and export; CallbackDispatcher carries them out.
 */
public final class PlanItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final HomeFragmentPlan fragment;
    public final ActivityResultLauncher<Intent> exportLauncher;

    public PlanItemLongClickListener(HomeFragmentPlan fragment, ActivityResultLauncher<Intent> exportLauncher) {
        this.fragment = fragment;
        this.exportLauncher = exportLauncher;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        PopupMenu popup = new PopupMenu(fragment.requireContext(), view);
        popup.getMenu().add(0, R.id.menu_plan_copy, 0, "复制方案");
        popup.getMenu().add(0, R.id.menu_plan_export, 1, "导出方案");
        // A new dispatcher is made on each long press, binding this row's position and the export
        // launcher so the popup acts on the row it was opened for.
        CallbackDispatcher dispatcher = new CallbackDispatcher(0, new PendingAction(fragment, position, exportLauncher, 3));
        popup.setOnMenuItemClickListener(item -> dispatcher.onMenuItemSelected(null, item));
        popup.show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
