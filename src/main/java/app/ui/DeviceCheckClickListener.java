/*
 * Button handler for DeviceCheckActivity. Mode 0 closes the screen, mode 1 toggles a test
 * recording, and any other mode toggles playback of the file at recordPath. It shares the
 * recording flag, playbackPlayer and playButton with the activity and with
 * DeviceCheckStateListener. That listener releases the player and resets the button label when
 * playback ends.
 */
package app.ui;

import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.media3.common.MediaItem;
import androidx.core.app.ActivityCompat;
import androidx.media3.exoplayer.ExoPlayer;
import app.core3.AppUtils;

import com.garrato.af_pub.activity.DeviceCheckActivity;

import java.io.File;

public final class DeviceCheckClickListener implements View.OnClickListener {
    public final int mode;
    public final DeviceCheckActivity activity;

    public DeviceCheckClickListener(DeviceCheckActivity deviceCheckActivity, int i) {
        this.mode = i;
        this.activity = deviceCheckActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DeviceCheckActivity deviceCheckActivity = this.activity;
        switch (this.mode) {
            case 0:
                deviceCheckActivity.finish();
                break;
            case 1:
                // Starting needs, in order, the required device and then RECORD_AUDIO. A missing
                // device only shows a toast. A missing permission requests it with code 200 and
                // does not record on this tap.
                if (!deviceCheckActivity.recording) {
                    if (!AppUtils.hasRequiredDevice(deviceCheckActivity)) {
                        Toast.makeText(deviceCheckActivity, "未检测到所需设备，请确认设备已连接好", 0).show();
                        break;
                    } else if (ContextCompat.checkSelfPermission(deviceCheckActivity, "android.permission.RECORD_AUDIO") != 0) {
                        ActivityCompat.requestPermissions(deviceCheckActivity, new String[]{"android.permission.RECORD_AUDIO"}, 200);
                        break;
                    } else {
                        deviceCheckActivity.startRecording();
                        break;
                    }
                } else {
                    deviceCheckActivity.stopRecording();
                    break;
                }
            default:
                // While the recording plays, the same button (停止) stops it.
                if (deviceCheckActivity.playbackPlayer != null) {
                    deviceCheckActivity.stopPlayback();
                    break;
                }
                // play back the recorded file
                deviceCheckActivity.playbackPlayer = new ExoPlayer.Builder(deviceCheckActivity).build();
                deviceCheckActivity.playbackPlayer.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(deviceCheckActivity.recordPath))));
                deviceCheckActivity.playbackPlayer.prepare();
                deviceCheckActivity.playbackPlayer.setPlayWhenReady(true);
                ExoPlayer playerEngine = deviceCheckActivity.playbackPlayer;
                // Mode 1 of the state listener releases this player when playback ends and sets
                // playbackPlayer back to null, so the next tap plays again instead of stopping.
                DeviceCheckStateListener deviceCheckStateListener = new DeviceCheckStateListener(deviceCheckActivity, 1);
                playerEngine.addListener(deviceCheckStateListener);
                deviceCheckActivity.playButton.setText("停止");
                break;
        }
    }
}
