/*
 * Steps the requested transition-script count by 5 and shows the expected credit cost, which is
 * the count divided by 5. Mode 0 lowers the count, and any other mode raises it, with 50 as the
 * limit per generation.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.text.StringJoiner;

import com.garrato.af_pub.activity.AiTransitionScriptsActivity;

public final class TransitionCreditClickListener implements android.view.View.OnClickListener
{

	public TransitionCreditClickListener(final AiTransitionScriptsActivity activity, final EditText input, final TextView label,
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
			final int count = AiTransitionScriptsActivity.DEFAULT_STATE;
			final int currentValue = AiTransitionScriptsActivity.parseIntOrZero(input);
			// Only values above 5 are lowered; for example, 15 becomes 10 with a cost label of 2.
			if (currentValue > 5) {
				final int newValue = currentValue - 5;
				input.setText(String.valueOf(newValue));
				label.setText(StringJoiner.concat(newValue / 5, "预计消耗文案点数："));

			}
			break;

			default:
			final int version = AiTransitionScriptsActivity.DEFAULT_STATE;
			final int input1 = AiTransitionScriptsActivity.parseIntOrZero(input);
			if (input1 < 50) {
				final int newValue = input1 + 5;
				// The field text is capped at 50, so both 45 and 47 show 50 with a cost of 10; at
				// 50 or more only the limit toast appears.
				input.setText(String.valueOf(Math.min(newValue, 50)));
				label.setText(StringJoiner.concat(newValue / 5, "预计消耗文案点数："));

			} else {
				Toast.makeText(activity, "最多一次生成50条话术", Toast.LENGTH_SHORT).show();
			}
			break;

		}
		return;
	}

	public final AiTransitionScriptsActivity activity;
	public final int mode;
	public final EditText input;
	public final TextView label;

}
