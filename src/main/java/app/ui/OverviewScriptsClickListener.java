/*
 * Handles clicks on script rows. The clicked view's tag is taken as the BasicScripts item and
 * stored as the selection on the owning adapter's activity. The activity's filter popup is then
 * shown, anchored to that view.
 */
package app.ui;

import android.view.View;

import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.plans.scripts.BasicScripts;

public final class OverviewScriptsClickListener implements android.view.View.OnClickListener
{
	@Override
	public final void onClick(final View clickView) {
		// Every mode runs identical steps, so the mode value does not change the outcome.
		switch (mode) {
			case 0:
			final ScriptsAdapter owner = this.owner;
			// The tag must be a BasicScripts or null; any other type throws ClassCastException
			// here.
			final BasicScripts scriptsData = (BasicScripts)clickView.getTag();
			// The selection is stored before the popup is shown.
			owner.activity.selectedScripts = scriptsData;
			OverviewScriptsActivity.showFilterPopup(owner.activity, clickView);
			break;

			case 1:
			final ScriptsAdapter owner1 = this.owner;
			final BasicScripts scriptsData1 = (BasicScripts)clickView.getTag();
			owner1.activity.selectedScripts = scriptsData1;
			OverviewScriptsActivity.showFilterPopup(owner1.activity, clickView);
			break;

			default:
			final ScriptsAdapter owner2 = this.owner;
			final BasicScripts filterRule = (BasicScripts)clickView.getTag();
			owner2.activity.selectedScripts = filterRule;
			OverviewScriptsActivity.showFilterPopup(owner2.activity, clickView);
			break;

		}
		return;
	}

	public OverviewScriptsClickListener(final ScriptsAdapter owner, final int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	public final ScriptsAdapter owner;
	public final int mode;

}
