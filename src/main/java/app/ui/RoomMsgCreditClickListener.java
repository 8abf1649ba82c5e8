/*
 * Steps the requested count on the room-message screen in the same way as the promotion counter.
 * Mode 0 lowers the requested count by 5, and any other mode raises it by 5 while it is under 50.
 * The label shows the count divided by 5 as the expected credit cost.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.text.StringJoiner;

import com.garrato.af_pub.activity.AiRoomMsgScriptsActivity;

public final class RoomMsgCreditClickListener implements android.view.View.OnClickListener
{

	public RoomMsgCreditClickListener(final AiRoomMsgScriptsActivity activity, final EditText input, final TextView label,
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
			final int count = AiRoomMsgScriptsActivity.REQUEST_CODE;
			final int currentValue = AiRoomMsgScriptsActivity.parseIntOrZero(input);
			// Only values above 5 are lowered; for example, 8 becomes 3, and 5 is left unchanged.
			if (currentValue > 5) {
				final int newValue = currentValue - 5;
				input.setText(String.valueOf(newValue));
				// Integer division rounds down, so a count of 13 gives a cost of 2.
				label.setText(StringJoiner.concat(newValue / 5, "预计消耗文案点数："));

			}
			break;

			default:
			final int minCount = AiRoomMsgScriptsActivity.REQUEST_CODE;
			final int input1 = AiRoomMsgScriptsActivity.parseIntOrZero(input);
			// Values below 50 rise by 5; for example, 20 becomes 25 and the label shows 5. At 50
			// or above only the limit toast appears.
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

	public final AiRoomMsgScriptsActivity activity;
	public final int mode;
	public final EditText input;
	public final TextView label;

}
