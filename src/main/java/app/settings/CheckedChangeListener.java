/*
 * Handles several switches through one class, with kind choosing the branch and deciding what
 * owner and target must be. Kind 0 is a KeywordAdapter row check box: it writes the new state into
 * the adapter's checked list and calls the adapter's listener. Kind 2 is the overlay vibration
 * switch, kept both in a FloatingWindow field and in the common_settings preferences. Any other
 * kind is the volume-key mute switch, which turns itself back off unless the account type is at
 * least 2 and the volume-key accessibility service is enabled.
 */
package app.settings;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.Toast;

import app.control.FloatingWindow;
import app.core3.AppUtils;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	public final Object owner;
	public final Object target;
	public final int kind;

	public CheckedChangeListener(Object owner, int kind, Object target) {
		this.kind = kind;
		this.owner = owner;
		this.target = target;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (kind) {
			case 0: {
				KeywordAdapter adapter = (KeywordAdapter) owner;
				RowHolder holder = (RowHolder) target;
				adapter.getClass();

				// The position is the tag getView put on this check box; values outside the
				// checked list are dropped, so the list is never indexed past its size.
				int position = (int) holder.checkBox.getTag();
				if (position >= 0 && position < adapter.checked.size()) {
					adapter.checked.set(position, isChecked);
					if (adapter.listener != null) {
						adapter.listener.onChanged();
					}
				}

				break;
			}

			case 2: {
				// The overlay's vibration switch: vibrate when the described product changes.
				FloatingWindow window = (FloatingWindow) owner;
				window.vibrateOnProductChange = isChecked;
				window.context.getSharedPreferences("common_settings", Context.MODE_PRIVATE).edit()
						.putBoolean("vibrate_when_intro_product_change", isChecked).apply();
				break;
			}

			default: {
				FloatingWindow window = (FloatingWindow) owner;
				Service service = (Service) target;
				window.getClass();
				int accountType = AppUtils.getAccountType(service);
				boolean verified;
				// Account types below 2 get a short toast and the switch is turned back off
				// without storing anything.
				if (accountType < 2) {
					Toast.makeText(service, 2131755083, Toast.LENGTH_SHORT).show();
					verified = false;
				} else {
					verified = true;
				}
				if (!verified) {
					buttonView.setChecked(false);
					break;
				}
				Context context = window.context;
				boolean enabled = AppUtils.isVolumeKeyServiceEnabled(context);
				if (!enabled) {
					// With the service off, the user is sent to the system accessibility settings;
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that may not
					// be an activity.
					Toast.makeText(context, 2131755209, Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					buttonView.setChecked(false);
				} else {
					// The preference is written only once both checks pass; turning it on also
					// shows a long notice about the volume keys.
					SharedPreferences preferences = context.getSharedPreferences("common_settings", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("hard_key_mute_enabled", isChecked);
					editor.apply();
					if (isChecked) {
						Toast.makeText(context, "设备音量键将被本程序独占，您可以在系统通知栏或设置中操作屏幕进行音量调整", Toast.LENGTH_LONG).show();
					}
				}

				break;
			}
		}
	}
}
