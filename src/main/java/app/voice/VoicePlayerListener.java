/*
 * Drives VoicePlayer's queue from mainPlayer's events. On each media item transition it checks
 * that taskList still matches the playlist and schedules the secondary voice when a voiceUrl is
 * set. It also trims finished items from the front and notifies the owner's callback once no
 * non-silence task remains. When playback ends, it empties both lists, and errors and
 * audio-session changes are only logged.
 */
package app.voice;

import android.text.TextUtils;

import app.audio.rewrite.NoMoreTasksCallback;
import app.dialog.ConfirmAction;
import app.core3.Logger;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;


public final class VoicePlayerListener implements Player.Listener {
    public final VoicePlayer owner;
    public final String voiceUrl;

    public VoicePlayerListener(VoicePlayer player, String url) {
        owner = player;
        voiceUrl = url;
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
        int currentIndex = owner.mainPlayer.getCurrentMediaItemIndex();
        ExoPlayer mainPlayer = owner.mainPlayer;
        int playListCount = mainPlayer.getCurrentTimeline().getWindowCount();
        ArrayList taskList = owner.taskList;
        int taskListSize = taskList.size();
        Logger.verbose("VoicePlayer", String.format("onMediaItemTransition reason %d, currentIndex %d, play list count %d, task list size %d", reason, currentIndex, playListCount, taskListSize));
        // On a mismatch, scheduling is skipped, but the trimming and the no-more-tasks check below
        // still run.
        if (currentIndex < 0 || playListCount != taskListSize) {
            Logger.error("VoicePlayer", "Unexpected status.");
        } else if (currentIndex < taskListSize) {
            Logger.verbose("VoicePlayer", String.format("Current Task: %s", taskList.get(currentIndex)));
            if (!owner.released && !TextUtils.isEmpty(voiceUrl)) {
                owner.scheduleSecondary();
            }
        }
        // Reasons 1 (automatic advance) and 2 (seek) mean the earlier items are done. Each pass
        // drops index 0 from both lists until the current item sits first; for example, index 3
        // leads to three removals.
        if (reason == 1 || reason == 2) {
            for (; currentIndex > 0 && !taskList.isEmpty(); currentIndex--) {
                taskList.remove(0);
                mainPlayer.removeMediaItems(0, 1);
            }
        }
        // This check runs after trimming, and the callback fires only while the player is not
        // idle, so an emptied or stopped player triggers nothing.
        if (!owner.hasUpcomingTask()) {
            ConfirmAction callback = owner.callback;
            if (callback != null && mainPlayer.getPlaybackState() != Player.STATE_IDLE) {
                Logger.verbose("VoicePlayer", "call onNoMorePlayTask()");
                ((NoMoreTasksCallback) callback.callback).scheduleNext();
            }
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        Logger.errorWithException("VoicePlayer", "onPlayerError", error);
    }

    @Override
    public final void onAudioSessionIdChanged(int audioSessionId) {
        Logger.verbose("VoicePlayer", String.format("onAudioSessionIdChanged: %d", audioSessionId));
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        Logger.verbose("VoicePlayer", String.format("on main player state changed: %d", playbackState));
        // Ending playback empties taskList and the main player's playlist.
        if (playbackState == 4) {
            owner.taskList.clear();
            owner.mainPlayer.clearMediaItems();
        }
    }
}
