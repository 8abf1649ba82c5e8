/*
 * Persists the promotion mode chosen in a radio group, applies it to the floating window, then
 * announces the change by local broadcast.
 */
package app.control;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.garrato.af_pub.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class PromotionModeListener implements RadioGroup.OnCheckedChangeListener {
	public final FloatingWindow window;
	public final EditText ipe;

	public PromotionModeListener(FloatingWindow window, EditText ipe) {
		this.window = window;
		this.ipe = ipe;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		SharedPreferences csp = window.context.getSharedPreferences("common_settings", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = csp.edit();
				// Stored true only when the manual button is checked; any other id, including -1
				// after the group is cleared, stores false.
				editor.putBoolean("if_manual_promotion_mode", checkedId==R.id.promotionModeManual);
			editor.apply();

		window.updateManualPromotion(checkedId==R.id.promotionModeManual, ipe);

		Intent intent = new Intent("promotion_mode_changed");
    // The broadcast carries no extras, so listeners must read the preference; apply updates the
    // in-memory value at once, so such reads see it.
    LocalBroadcastManager.getInstance(window.context)
    	.sendBroadcast(intent);
	}
}
