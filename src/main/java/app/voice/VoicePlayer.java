package app.voice;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.dialog.ConfirmAction;
import app.core3.Logger;
import app.live.task.TaskAction;

import e2.G_2;
import e2.Y_2;

import app.core2.B_2;
import app.core2.H_2;
import app.core2.r_2;
import app.core2.s_2;
import app.core2.t_2;
import app.core2.u_2;
import app.core2.v_2;
import app.core2.w_2;
import app.core2.y_2;

import i0.z_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import m0.A_2;
import m0.o_2;

/**
 * taskList must stay index-aligned with the main player's playlist, because the listeners and
 * scheduleSecondary look up tasks by the player's current index.
 */
public final class VoicePlayer {
    public final Handler handler;
    public final A_2 mainPlayer;
    public A_2 secondaryPlayer;
    public final Context context;
    public final String voiceUrl;
    public final ConfirmAction callback;
    public final ArrayList taskList = new ArrayList<>();
    public float volume;
    public boolean released = false;
    public final HashMap cache = new HashMap<>();
    public long lastPosition = -1L;

    public VoicePlayer(Context context, String voiceUrl, ConfirmAction callback) {
        this.context = context;
        this.voiceUrl = voiceUrl;
        this.callback = callback;
        // Falls back to 1.0 when vocal_volume has never been saved.
        this.volume = context.getSharedPreferences("common_settings", Context.MODE_PRIVATE).getFloat("vocal_volume", 1.0f);
        mainPlayer = new o_2(context).a();
        mainPlayer.S(0);
        VoicePlayerListener listener = new VoicePlayerListener(this, voiceUrl);
        mainPlayer.m.a(listener);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only types 1 to 4 schedule anything. The task is posted 200 ms before the B() value, clamped
     * at 0: B() = 1500 gives 1300 ms, and B() = 150 gives 0.
     */
    public final void scheduleSecondary() {
        // Requires the current index to lie within taskList.
        RoomMessage forecast = (RoomMessage) taskList.get(mainPlayer.w());
        long delay;
        switch (forecast.type) {
            case 1: case 2: case 3: case 4:
                delay = mainPlayer.B();
                // While the value is unset, this retries every 100 ms.
                if (delay == -9223372036854775807L) {
                    Logger.debug("VoicePlayer", "Main Player not ready, try rescheduling secondary voice soon.");
                    handler.postDelayed(new VoiceTaskRunnable(this, 1), 100L);
                    return;
                }

                long schedule = delay - 200L;
                schedule = Math.max(schedule, 0);
                Logger.verbose("VoicePlayer", String.format("Schedule secondary voice in %dms", schedule));
                TaskAction task = new TaskAction(this, 13, forecast);
                handler.postDelayed(task, schedule);
        }
    }

    public final void playDynamically() {
        if (released) {
            return;
        }
        Random random = new Random();
        float offset = 0.03f;
        // Speed and pitch move together within ±3%, so nextFloat 0.75 gives 1.015. Volume varies
        // within ±10% of the saved value.
        float speedPitch = 1 + offset * (2 * random.nextFloat() - 1);
        offset = 0.1f;
        float volume = this.volume * (1 + offset * (2 * random.nextFloat() - 1));
        mainPlayer.R(new H_2(speedPitch, speedPitch));
        mainPlayer.U(volume);
        Logger.verbose("VoicePlayer", String.format("dynamicallyPlay, speed&pitch: %f, volume: %f", speedPitch, volume));
        // Re-randomizes every 5000 to 7999 ms; release() removes the pending post.
        handler.postDelayed(new VoiceTaskRunnable(this, 0), 5000 + random.nextInt(3000));
    }

    public final boolean hasUpcomingTask() {
        for (int i = mainPlayer.w() + 1; i < taskList.size(); i++) {
            // Type-8 silence fillers do not count as upcoming tasks.
            if (((RoomMessage) taskList.get(i)).type != 8) {
                return true;
            }
        }
        return false;
    }

    public final void playTask(RoomMessage forecast) {
        Logger.verbose("VoicePlayer", "Play Audio task: " + forecast);

        Uri uri;
        U0.a_2 config = new U0.a_2(1);
        List emptyList2 = Collections.emptyList();
        int type = forecast.type;
        if (type == 8) {
            // add silence
            uri = Uri.parse("asset:///audios/silence_15s.mp3");
            U0.a_2 silence = new U0.a_2(1);
            // The 15 s silence asset is clipped to 15000 - durationMs. A durationMs above 15000
            // gives a negative value, which the next line requires to be non-negative.
            long tickMicros = z_2.E(15000 - forecast.durationMs);
            i0.a_2.c(tickMicros >= 0L);
            silence.a = tickMicros;
            config = new r_2(silence).a();
        } else {
            uri = Uri.parse(forecast.url);
        }
        y_2 newItem = new y_2("",
                new s_2(config),
                uri != null ? new v_2(uri, null, null, emptyList2, Y_2.e, -9223372036854775807L) : null,
                new u_2(new t_2()), B_2.B, w_2.a);

        // Tasks are appended by default. Type 7 goes before the first later task that is neither
        // type 7 nor positive-priority. For example, with current 0 and list [x, 7, y], it is
        // inserted at 2.
        int index = taskList.size();
        if (type == 7) {
            int currentIndex = mainPlayer.w();
            if (currentIndex >= 0 && currentIndex < taskList.size()) {
                for (int i = currentIndex + 1; i < taskList.size(); i++) {
                    RoomMessage forecast2 = (RoomMessage) taskList.get(i);
                    if (forecast2.type != 7 && forecast2.priority <= 0) {
                        index = i;
                        break;
                    }
                }
            }
        }
        Logger.verbose("VoicePlayer", String.format("Insert audio task at %d, currentIndex %d, play list count %d, task list size %d", index, mainPlayer.w(), mainPlayer.z().o(), taskList.size()));
        // Both inserts use the same index to keep taskList and the playlist aligned.
        taskList.add(index, forecast);
        mainPlayer.p(index, G_2.o(newItem));
        // Only state 1 starts playback and the dynamic variation loop; otherwise the new task just
        // waits its turn.
        if (!released && mainPlayer.E() == 1) {
            Logger.debug("VoicePlayer", "Start main player.");
            mainPlayer.K();
            mainPlayer.Q(true);
            playDynamically();
        }
    }

    public final void release() {
        taskList.clear();
        mainPlayer.V();
        mainPlayer.a();
        // The secondary player is torn down only when it is set and not in state 1.
        if (secondaryPlayer != null && secondaryPlayer.E() != 1) {
            secondaryPlayer.V();
            secondaryPlayer.a();
        }
        // Cancels pending secondary schedules, retries and the dynamic variation loop.
        handler.removeCallbacksAndMessages(null);
    }
}
