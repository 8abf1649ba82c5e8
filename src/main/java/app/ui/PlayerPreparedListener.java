/*
 * Reacts to a MediaPlayer becoming ready, in one of two activities chosen by kind. Kind 0 posts a
 * DispatchRunnable with code 26 and the player to RecordVoiceActivity's UI thread. Any other kind
 * starts VoiceActivity's player.
 */
package app.ui;

import android.app.Activity;
import android.media.MediaPlayer;

import com.garrato.af_pub.activity.RecordVoiceActivity;
import com.garrato.af_pub.activity.VoiceActivity;

import app.playback.BaseActivity;
import app.text.DispatchRunnable;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int kind;
    public final BaseActivity target;

    @Override
    public void onPrepared(MediaPlayer player) {
        switch (this.kind) {
            case 0:
                int state = RecordVoiceActivity.STATE_IDLE;
                Activity recordActivity = (RecordVoiceActivity) this.target;
                recordActivity.runOnUiThread(new DispatchRunnable(26, player));
                return;
            default:
                ((VoiceActivity) this.target).player.start();
        }
    }


    public PlayerPreparedListener(BaseActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

}
