/*
 * Shows a seek bar's value as seconds with the number colored. It debounces changes so that only
 * the last value set within 500 ms is dispatched, as a DispatchTask posted on the given handler.
 */
package app.ui;

import android.os.Handler;
import android.text.SpannableString;
import android.widget.SeekBar;
import android.widget.TextView;

import app.task.DispatchTask;
import app.core3.AppUtils;
import androidx.core.content.ContextCompat;

import com.garrato.af_pub.activity.OverviewScriptsActivity;

public final class DelaySeekBarListener
		implements SeekBar.OnSeekBarChangeListener {

	public final OverviewScriptsActivity activity;
	public final TextView textView;
	public final Handler handler;

	public DelaySeekBarListener(OverviewScriptsActivity activity,
			TextView textView, Handler handler) {
		this.activity = activity;
		this.textView = textView;
		this.handler = handler;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		String text = String.format("%d 秒", progress);
		// The end offset leaves out the two-character suffix " 秒", so for progress 15 the text "15
		// 秒" has length 4 and the range 0 to 2 covers only the digits.
		SpannableString span = AppUtils.createColoredSpan(
				ContextCompat.getColor(activity, 2131034859), 0, text.length() - 2, text);
		textView.setText(span);
		// Clears every pending callback and message on this handler, not only earlier
		// DispatchTasks, so other work posted to a shared handler is dropped too.
		handler.removeCallbacksAndMessages(null);
		Runnable task = new DispatchTask(this, progress, 3);
		handler.postDelayed(task, 500);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// no-op
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// no-op
	}
}
