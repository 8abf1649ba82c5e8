/*
 * Shows a SeekBar's progress as a percentage label and snaps progress changed by the user to
 * multiples of 10, capped at maxStep.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

public final class PercentSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int maxStep;
    public final TextView percentLabel;

    public PercentSeekBarListener(TextView percentLabel, int maxStep) {
        this.maxStep = maxStep;
        this.percentLabel = percentLabel;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        TextView label = this.percentLabel;
        if (fromUser) {
            // Snap user input to steps of 10 within [0, maxStep].
            int snapped = Math.max(Math.min(Math.round((float) progress / 10.0F) * 10, this.maxStep), 0);
            if (snapped != progress) {
                // setProgress calls this listener again with fromUser false, and the else branch
                // then writes the label for the snapped value.
                seekBar.setProgress(snapped);
                return;
            }

            // The label shows the progress value itself with a percent sign; for example, 50 shows
            // "50%".
            label.setText(String.format("%.0f%%", Float.valueOf((float) snapped / 100.0F * 100.0F)));
        } else {
            label.setText(String.format("%.0f%%", Float.valueOf((float) progress / 100.0F * 100.0F)));
        }

    }
}
