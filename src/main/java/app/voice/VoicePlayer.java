/*
 * Plays a queue of voice AudioTasks on mainPlayer while keeping taskList matched index for index
 * with the player's playlist. playTask inserts each task into both lists at the same index and
 * starts the player if it is idle. While the voice plays, playDynamically re-randomizes speed,
 * pitch and volume every 5 to 8 s through VoiceTaskRunnable kind 0. On each item change,
 * VoicePlayerListener calls scheduleSecondary, which posts a TaskRunnable to fire shortly before
 * the current item ends. reset and release empty both lists and cancel every pending handler post.
 */
package app.voice;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.dialog.ConfirmAction;
import app.core3.Logger;
import app.live.task.TaskRunnable;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.audio.queue.AudioTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;


public final class VoicePlayer {
    public final Handler handler;
    public final ExoPlayer mainPlayer;
    /**
     * Not created in this class and may be null, which release checks before touching it.
     */
    public ExoPlayer secondaryPlayer;
    public final Context context;
    public final String voiceUrl;
    public final ConfirmAction callback;
    /**
     * AudioTask entries whose positions match mainPlayer's media items; the listener treats any
     * size mismatch as an error.
     */
    public final ArrayList taskList = new ArrayList<>();
    /**
     * Base voice volume from "vocal_volume", defaulting to 1.0, which playDynamically varies
     * around.
     */
    public float volume;
    public boolean released = false;
    public final HashMap cache = new HashMap<>();
    public long lastPosition = -1L;
    /** Set while the voice is muted; nothing new starts until it is cleared. */
    public boolean muted;

    public VoicePlayer(Context context, String voiceUrl, ConfirmAction callback) {
        this.context = context;
        this.voiceUrl = voiceUrl;
        this.callback = callback;
        this.volume = context.getSharedPreferences("common_settings", Context.MODE_PRIVATE).getFloat("vocal_volume", 1.0f);
        mainPlayer = new ExoPlayer.Builder(context).build();
        mainPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
        VoicePlayerListener listener = new VoicePlayerListener(this, voiceUrl);
        mainPlayer.addListener(listener);
        handler = new Handler(Looper.getMainLooper());
    }

    public final void scheduleSecondary() {
        // The player's current index is used directly into taskList, which only works while the
        // two lists stay matched.
        AudioTask forecast = (AudioTask) taskList.get(mainPlayer.getCurrentMediaItemIndex());
        long delay;
        switch (forecast.type) {
            // Only task types 1 to 4 get a secondary voice; any other type falls through and
            // nothing is scheduled.
            case 1: case 2: case 3: case 4:
                delay = mainPlayer.getDuration();
                // Duration stays unknown until the item is prepared, so this retries every 100 ms
                // through VoiceTaskRunnable kind 1 until a value appears.
                if (delay == C.TIME_UNSET) {
                    Logger.debug("VoicePlayer", "Main Player not ready, try rescheduling secondary voice soon.");
                    handler.postDelayed(new VoiceTaskRunnable(this, 1), 100L);
                    return;
                }

                // The delay counts from now, not from the playback position, so it lines up only
                // when called at the start of an item. A 3000 ms clip fires at 2800 ms, and a 150
                // ms clip gives -50, which is clamped to 0 and fires at once.
                long schedule = delay - 200L;
                schedule = Math.max(schedule, 0);
                Logger.verbose("VoicePlayer", String.format("Schedule secondary voice in %dms", schedule));
                TaskRunnable task = new TaskRunnable(this, 13, forecast);
                handler.postDelayed(task, schedule);
        }
    }

    public final void playDynamically() {
        if (released) {
            return;
        }
        Random random = new Random();
        float offset = 0.03f;
        // The factor stays within 0.97 to 1.03. For example, nextFloat 0.75 gives 1 + 0.03 × 0.5 =
        // 1.015.
        float speedPitch = 1 + offset * (2 * random.nextFloat() - 1);
        offset = 0.1f;
        // Volume stays within ±10% of the base. With a base of 1.0 and nextFloat 0.25, it becomes
        // 1 + 0.1 × (-0.5) = 0.95.
        float volume = this.volume * (1 + offset * (2 * random.nextFloat() - 1));
        // The same factor goes to both speed and pitch, so the two shift together.
        mainPlayer.setPlaybackParameters(new PlaybackParameters(speedPitch, speedPitch));
        mainPlayer.setVolume(volume);
        Logger.verbose("VoicePlayer", String.format("dynamicallyPlay, speed&pitch: %f, volume: %f", speedPitch, volume));
        // nextInt(3000) yields 0 to 2999, so the loop repeats every 5000 to 7999 ms until the
        // handler's callbacks are removed.
        handler.postDelayed(new VoiceTaskRunnable(this, 0), 5000 + random.nextInt(3000));
    }

    public final boolean hasUpcomingTask() {
        // Only items after the current one are scanned, and type 8 silence is skipped, so a queue
        // ending in silence alone counts as having nothing upcoming.
        for (int i = mainPlayer.getCurrentMediaItemIndex() + 1; i < taskList.size(); i++) {
            if (((AudioTask) taskList.get(i)).type != 8) {
                return true;
            }
        }
        return false;
    }

    public final void playTask(AudioTask forecast) {
        Logger.verbose("VoicePlayer", "Play Audio task: " + forecast);

        MediaItem newItem;
        int type = forecast.type;
        // Type 8 builds silence by clipping a bundled 15 s clip, which works for durationMs up to
        // 15000. For example, 2000 ms plays from 13000 ms to the end.
        if (type == 8) {
            // add silence
            // Silence is the tail of a 15 s clip, so it lasts the requested time.
            newItem = new MediaItem.Builder().setUri(Uri.parse("asset:///audios/silence_15s.mp3"))
                    .setClippingConfiguration(new MediaItem.ClippingConfiguration.Builder()
                            .setStartPositionMs(15000 - forecast.durationMs).build())
                    .build();
        } else {
            newItem = MediaItem.fromUri(Uri.parse(forecast.url));
        }

        // Tasks are appended at the end by default.
        int index = taskList.size();
        // A type 7 task jumps ahead of the first later task that is neither type 7 nor has a
        // positive priority. For example, with the current task at index 0 and the list [A, 7,
        // B(priority 0)], the new task goes in at index 2. If no such task exists, it is appended.
        if (type == 7) {
            int currentIndex = mainPlayer.getCurrentMediaItemIndex();
            // An out-of-range current index skips the search, so the task is appended.
            if (currentIndex >= 0 && currentIndex < taskList.size()) {
                for (int i = currentIndex + 1; i < taskList.size(); i++) {
                    AudioTask forecast2 = (AudioTask) taskList.get(i);
                    if (forecast2.type != 7 && forecast2.priority <= 0) {
                        index = i;
                        break;
                    }
                }
            }
        }
        Logger.verbose("VoicePlayer", String.format("Insert audio task at %d, currentIndex %d, play list count %d, task list size %d", index, mainPlayer.getCurrentMediaItemIndex(), mainPlayer.getCurrentTimeline().getWindowCount(), taskList.size()));
        // Both inserts use the same index so that taskList keeps matching the playlist.
        taskList.add(index, forecast);
        mainPlayer.addMediaItem(index, newItem);
        // Only an idle player is prepared and started here, which also starts the variation loop.
        // A player that is already busy picks up the new item in its turn.
        if (!released && mainPlayer.getPlaybackState() == Player.STATE_IDLE) {
            Logger.debug("VoicePlayer", "Start main player.");
            mainPlayer.prepare();
            mainPlayer.setPlayWhenReady(true);
            playDynamically();
        }
    }

    /** Drops everything queued, keeping the player usable. */
    public final void reset() {
        // Unlike release, reset leaves secondaryPlayer alone. Because stop returns mainPlayer to
        // idle, the next playTask starts it again.
        taskList.clear();
        mainPlayer.stop();
        mainPlayer.clearMediaItems();
        handler.removeCallbacksAndMessages(null);
    }

    /** Resumes the queued tasks after a mute. */
    public final void playNext() {
        // prepare is needed only when the player is idle and tasks are queued. playWhenReady is
        // set in every case, so a paused player resumes.
        if (!released && !taskList.isEmpty() && mainPlayer.getPlaybackState() == Player.STATE_IDLE) {
            mainPlayer.prepare();
        }
        mainPlayer.setPlayWhenReady(true);
    }

    public final void release() {
        taskList.clear();
        mainPlayer.stop();
        mainPlayer.clearMediaItems();
        // The secondary player is skipped when it is null or already idle.
        if (secondaryPlayer != null && secondaryPlayer.getPlaybackState() != Player.STATE_IDLE) {
            secondaryPlayer.stop();
            secondaryPlayer.clearMediaItems();
        }
        // Removing every post stops both the variation loop and any pending secondary scheduling
        // or retry.
        handler.removeCallbacksAndMessages(null);
    }
}
