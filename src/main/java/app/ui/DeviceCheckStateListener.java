/*
 * Player listener for DeviceCheckActivity that acts only when playback ends. Mode 0 watches the
 * activity's player and mode 1 its playbackPlayer.
 */
package app.ui;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import app.text.DispatchRunnable;

import com.garrato.af_pub.activity.DeviceCheckActivity;

public final class DeviceCheckStateListener implements Player.Listener {
    public final int mode;
    public final DeviceCheckActivity activity;

    public DeviceCheckStateListener(DeviceCheckActivity deviceCheckActivity, int i) {
        this.mode = i;
        this.activity = deviceCheckActivity;
    }

    @Override
    public final void onPlaybackStateChanged(int i) {
        switch (this.mode) {
            case 0:
                // 4 is Player.STATE_ENDED. The follow-up runnable is posted on mainHandler 10000
                // ms later, and only while the activity still holds a player.
                if (i == 4) {
                    DeviceCheckActivity deviceCheckActivity = this.activity;
                    if (deviceCheckActivity.player != null) {
                        deviceCheckActivity.mainHandler.postDelayed(new DispatchRunnable(23, deviceCheckActivity), 10000L);
                    }
                }
                break;
            default:
                // release the playback player once it reports state 4
                if (i == 4) {
                    DeviceCheckActivity deviceCheckActivity2 = this.activity;
                    ExoPlayer playerEngine = deviceCheckActivity2.playbackPlayer;
                    if (playerEngine != null) {
                        playerEngine.release();
                        deviceCheckActivity2.playbackPlayer = null;
                    }
                    // The label is reset even when playbackPlayer was already null, so a finished
                    // playback always leaves the button in its play state.
                    deviceCheckActivity2.playButton.setText("播放");
                }
                break;
        }
    }
}
