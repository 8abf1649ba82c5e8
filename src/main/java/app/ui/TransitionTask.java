/*
 * Runs one transition-screen action chosen by mode. Mode 0 dismisses the activity's dialog when it
 * is showing, and 1 requests expanded scripts. Any other mode reveals the new-tag panel and loads
 * the extra scripts as a fully selected list.
 */
package app.ui;

import android.view.View;

import com.garrato.af_pub.activity.AiTransitionScriptsActivity;

public final class TransitionTask implements java.lang.Runnable
{

	public TransitionTask(final AiTransitionScriptsActivity activity, final int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
			final android.app.Dialog dialog = activity.dialog;
			if (dialog != null && dialog.isShowing()) {
				activity.dialog.dismiss();
			}
			break;

			case 1:
			final int version = AiTransitionScriptsActivity.DEFAULT_STATE;
			activity.requestExpandScripts();
			break;

			default:
			activity.newTagPanel.setVisibility(View.VISIBLE);
			int i = 0;
			// scriptTexts and selectedFlags are rebuilt together, so each script has a true flag
			// at the same index and both lists stay the same length.
			activity.scriptTexts.clear();
			activity.selectedFlags.clear();
			activity.scriptTexts.addAll(activity.extraList);
			while (i < activity.extraList.size()) {
				activity.selectedFlags.add(true);
				i++;
			}
			// Listeners are notified only after both lists match.
			activity.listAdapter.notifyDataSetChanged();
			activity.onChanged();
			activity.viewBinder.setPanelVisible(Boolean.valueOf(true));
			break;

		}
		return;
	}

	public final AiTransitionScriptsActivity activity;
	public final int mode;

}
