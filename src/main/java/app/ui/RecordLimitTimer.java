/*
 * Caps a recording at 30 seconds. While the timer runs, it writes the elapsed time as
 * minutes:seconds into the activity's timer text once a second. When it expires, it stops
 * recording and shows a short toast.
 */
package app.ui;

import android.os.CountDownTimer;
import android.widget.Toast;

import com.garrato.af_pub.activity.RecordVoiceActivity;

import java.util.Locale;

public final class RecordLimitTimer extends CountDownTimer {

    public final RecordVoiceActivity activity;

    public RecordLimitTimer(RecordVoiceActivity activity) {
        super(30000L, 1000L);
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        int state = RecordVoiceActivity.STATE_IDLE;
        this.activity.stopRecording();
        Toast.makeText(this.activity, "\u5df2\u8fbe\u5230\u6700\u5927\u5f55\u97f3\u65f6\u95f430\u79d2", 0).show();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Ticks report the time left, so elapsed time is derived from it; with 27,400 ms left,
        // 2,600 ms have passed, giving 2 seconds and the text 00:02.
        long elapsedMillis = 30000L - millisUntilFinished;
        long elapsedSeconds = elapsedMillis / 1000L;
        String text = String.format(Locale.getDefault(), "%02d:%02d", Long.valueOf(elapsedSeconds / 60L), Long.valueOf(elapsedSeconds % 60L));
        this.activity.timerText.setText(text);
    }
}
