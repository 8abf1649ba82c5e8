/*
 * Steps the requested promotion-script count in the input field by 5 and refreshes a label with
 * the estimated credit cost, one credit per 5 scripts. Mode 0 lowers the count, and any other mode
 * raises it, with 50 as the limit per generation.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.text.StringJoiner;

import com.garrato.af_pub.activity.AiPromotionScriptsActivity;

public final class PromotionCreditClickListener implements android.view.View.OnClickListener
{

	public PromotionCreditClickListener(final AiPromotionScriptsActivity activity, final EditText input, final TextView label,
												  final int mode) {
		this.mode = mode;
		this.activity = activity;
		this.input = input;
		this.label = label;
	}

	@Override
	public final void onClick(final View clickView) {
		switch (mode) {
			case 0:
			final int currentValue = AiPromotionScriptsActivity.readInt(input);
			// Lowers the value only while it is above 5; for example, 10 becomes 5 but 5 stays, so
			// this button never takes the field below 1.
			if (currentValue > 5) {
				final int newValue = currentValue - 5;
				input.setText(String.valueOf(newValue));
				// Integer division gives the cost; for example, 25 scripts cost 5 and 12 would
				// cost 2.
				label.setText(StringJoiner.concat(newValue / 5, "预计消耗文案点数："));

			}
			break;

			default:
			final int input1 = AiPromotionScriptsActivity.readInt(input);
			// Any value under 50 is raised, so 45 becomes 50; at 50 or more a toast states the
			// limit of 50 instead.
			if (input1 < 50) {
				final int newValue = input1 + 5;
				input.setText(String.valueOf(newValue));
				label.setText(StringJoiner.concat(newValue / 5, "预计消耗文案点数："));

			} else {
				Toast.makeText(activity, "最多一次生成50条话术", Toast.LENGTH_SHORT).show();
			}
			break;

		}
		return;
	}

	public final AiPromotionScriptsActivity activity;
	public final int mode;
	public final EditText input;
	public final TextView label;

}
