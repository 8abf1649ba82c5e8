/*
 * Shows a seek bar's value as a percentage and forwards it, debounced, to the owning window's
 * handler as a fraction.
 */
package app.control;

import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    public final int messageWhat;

    public final FloatingWindow owner;

    public final TextView valueView;

    public SeekBarProgressListener(FloatingWindow owner, TextView valueView, int messageWhat) {
        this.owner = owner;
        this.valueView = valueView;
        this.messageWhat = messageWhat;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		valueView.setText(progress+"%");

		/* only the last change within 100 ms is delivered */
		Handler handler = owner.handler;
		handler.removeMessages(messageWhat);
		// messageWhat keeps several bars sharing one handler apart; progress 45 shows 45% and
		// sends Float 0.45.
		Message msg = owner.handler.obtainMessage(messageWhat, Float.valueOf((float)progress/100));
		owner.handler.sendMessageDelayed(msg, 100);
	}

    public void onStartTrackingTouch(SeekBar seekBar) {
	}

    public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
