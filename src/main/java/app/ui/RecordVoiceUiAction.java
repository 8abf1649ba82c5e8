/*
 * Runs one of RecordVoiceActivity's UI updates on the UI thread, chosen by mode. The modes cover a
 * file-write failure, a playback failure, closing the activity's dialog, showing a non-cancelable
 * voice-cloning progress dialog, and the end of playback. Modes 2 and 3 share activity.dialog:
 * mode 3 replaces it, and mode 2 dismisses it and clears it to null.
 */
package app.ui;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.RecordVoiceActivity;

import app.core.DialogBuilder;
import app.playback.DialogParams;

public final class RecordVoiceUiAction implements Runnable {
    public final int mode;
    public final RecordVoiceActivity activity;

    public RecordVoiceUiAction(RecordVoiceActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        RecordVoiceActivity activity = this.activity;
        switch (mode) {
            case 0: {
                int e = RecordVoiceActivity.STATE_IDLE;
                Toast.makeText(activity, "文件写入失败", Toast.LENGTH_SHORT).show();
                // After a write failure the screen is returned to state 0.
                activity.showState(0);
                return;
            }
            case 1: {
                int e = RecordVoiceActivity.STATE_IDLE;
                activity.setPlayIcon(false);
                Toast.makeText(activity, "播放失败", Toast.LENGTH_SHORT).show();
                return;
            }
            case 2: {
                Dialog dialog = activity.dialog;
                if (dialog != null && dialog.isShowing()) {
                    activity.dialog.dismiss();
                }

                activity.dialog = null;
                return;
            }
            case 3: {
                Dialog dialog = activity.dialog;
                // Any dialog still showing is dismissed before a new one is stored, so no earlier
                // dialog is left open without a reference.
                if (dialog != null && dialog.isShowing()) {
                    activity.dialog.dismiss();
                }

                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_genvoice, null);
                TextView tvTitle = (TextView) view.findViewById(R.id.tv_genVoiceTitle);
                if (!TextUtils.isEmpty("正在克隆声音...")) {
                    tvTitle.setText("正在克隆声音...");
                }

                DialogBuilder db = new DialogBuilder(activity, R.style.dialog_deviceinfo);
                db.setCustomView(view);
                ((DialogParams) db.data).cancelable = false;
                activity.dialog = db.createDialog();
                activity.dialog.show();
                return;
            }
            // Mode 4 is the one PlaybackCompletionListener sends. Any mode not listed above also
            // lands here.
            default: {
                int e = RecordVoiceActivity.STATE_IDLE;
                activity.setPlayIcon(false);
                Log.d("RecordVoiceActivity", "试听音频播放完成");
                return;
            }
        }
    }
}
