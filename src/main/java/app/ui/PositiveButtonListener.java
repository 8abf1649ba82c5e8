package app.ui;

import android.content.DialogInterface;
import android.widget.SeekBar;

/**
 * Save button of the weight dialog: hands the slider's progress to the weight callback.
 */
public final class PositiveButtonListener implements DialogInterface.OnClickListener {
    public final SeekBar seekBar;
    public final int kind;
    public final WeightChangeCallback callback;

    public PositiveButtonListener(SeekBar seekBar, int kind, WeightChangeCallback callback) {
        this.seekBar = seekBar;
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.apply(seekBar.getProgress());
    }
}
