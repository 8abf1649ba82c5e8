/*
 * Dispatches clicks from the floating window's controls by the action number given at
 * construction, so one class serves many buttons. Each case either starts a service, sends a local
 * broadcast for other components, or calls back into the FloatingWindow to change what it shows.
 * Cases 2 and 3 throttle their broadcasts with separate timestamps kept on the panel, so using one
 * does not block the other.
 */
package app.control;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.R;
import com.garrato.af_pub.core.CoreService;

import app.core3.AppUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.settings.CheckedChangeListener;

public final class ActionClickListener implements View.OnClickListener {
    public final FloatingWindow panel;
    public final int action;

    public ActionClickListener(FloatingWindow p, int action) {
        this.panel = p;
		this.action = action;
    }

    @Override
    public void onClick(View view) {
        final FloatingWindow panel = this.panel;

		switch (this.action) {
		case 0:
            // Action 0 delivers ACTION_STOP through startService, so the stop request reaches the
            // service's own command handling.
            Intent intent = new Intent(panel.context, CoreService.class);
            intent.setAction("ACTION_STOP");
            panel.context.startService(intent);
			break;

		case 1:
			panel.setScriptPanelVisible(true);

			break;

		case 2: {
			Context appContext = panel.context;

			// Batch comments need an account type of 2 or higher; lower types only see the premium
			// notice.
			if (AppUtils.getAccountType(appContext) < 2) {
				Toast.makeText(appContext, R.string.ver_prem, Toast.LENGTH_SHORT).show();
			} else {
				/* at most one request every 10 seconds */
				long time = System.currentTimeMillis();
				if (time-panel.lastClickTime < 10000) {
					Toast.makeText(appContext, R.string.ver_dis, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent2 = new Intent("send_batch_comments");
					LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent2);

					panel.lastClickTime = time;
				}
			}

			break;
		}
		case 3: {
			final FloatingWindow p = panel;
			long t = System.currentTimeMillis();
			// This check reads lastTapTime, not lastClickTime: if the last reload went out at
			// t=5000 ms, taps before t=15000 ms only show the notice.
			if (t-p.lastTapTime < 10000) {
				Toast.makeText(p.context, R.string.ver_dis, Toast.LENGTH_SHORT)
					.show();
			} else {
				Intent int_rif = new Intent("reload_interactor");
				LocalBroadcastManager.getInstance(p.context)
					.sendBroadcast(int_rif);

				p.lastTapTime = t;
			}

			break;
		}
		case 4:
			panel.showErrorList(false);

			break;

		case 5:
			panel.setScriptPanelVisible(false);

			break;

		case 6: {
			TextSize size = TextSize.small;

			panel.setDisplaySize(size);

			break;
		}
		case 7: {
			final View bottomPanel = panel.bottomPanel;
			final View details = bottomPanel.findViewById(R.id.fwp_details);
			TextView links_hint = bottomPanel.findViewById(R.id.fwp_links_hint);
			if (details.getVisibility()==View.VISIBLE) {
				details.setVisibility(View.GONE);
				links_hint.setText(R.string.details);
			} else {
				details.setVisibility(View.VISIBLE);
				links_hint.setText(R.string.fwp_collapse);

				// The switch and report button are rewired each time the section opens, so the
				// switch shows the panel's current vibrateOnProductChange value.
				Switch vibrate_on_change = bottomPanel.findViewById(R.id.fwp_vibrate_on_change);
				vibrate_on_change.setChecked(panel.vibrateOnProductChange);
				vibrate_on_change.setOnCheckedChangeListener(new CheckedChangeListener(panel, 2, panel.context));

				final View report = bottomPanel.findViewById(R.id.fwp_btn_report);
				// The report button reuses action 3, so it sends the same throttled
				// reload_interactor broadcast.
				report.setOnClickListener(new ActionClickListener(panel, 3));
			}
			break;
		}
            case 8:
                panel.toggleMute(view);
				break;

			default:
				// Any unlisted action number shows the error list, but only while the panel has
				// not been destroyed.
				if (!panel.destroyed) {
					panel.showErrorList(true);
				}
		}
	}
}
