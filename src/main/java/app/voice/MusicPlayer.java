package app.voice;

import L.m_2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.l_2;
import android.support.v4.media.session.p_2;

import e2.Y_2;

import app.core2.B_2;
import app.core2.d;
import app.core2.s_2;
import app.core2.t_2;
import app.core2.u_2;
import app.core2.y_2;

import app.tasks.TaskRunnable;

import i0.v_2;
import i0.w_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import m0.A_2;
import m0.o_2;

/**
 * Plays the bundled asset env.aac at a fixed volume of 0.05 while holding media audio focus and
 * keeping a media session active.
 */
public final class MusicPlayer {
    public final TaskRunnable updateTask;
    public final Random random = new Random();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final AudioManager audioManager;
    public final AudioFocusRequest focusRequest;
    public final p_2 mediaSession;
    public final A_2 player;

    public MusicPlayer(Context context) {
        // 初始化播放器
        d attributes = new d(2);
        player = new o_2(context).a();
        player.b0();
        // The attribute update is skipped entirely while player.X is true.
        if (!player.X) {
            boolean equals = Objects.equals(player.R, attributes);
            i0.o_2 listeners = player.m;
            // Listeners hear of new attributes only when they differ from player.R, but the
            // handler message carrying the current attributes is posted either way.
            if (!equals) {
                player.R = attributes;
                player.O(attributes, 1, 3);
                listeners.c(20, new F0.a_2(20, attributes));
            }
            d newAttributes = player.R;
            w_2 playbackHandler = player.l.h;
            v_2 message = w_2.b();
            message.a = playbackHandler.a.obtainMessage(31, 1, 0, newAttributes);
            message.b();
            listeners.b();
        }
        player.S(1);
        // A fixed 0.05 here, unlike the other players, which read their volume from
        // common_settings.
        player.U(0.05f);

        // 初始化媒体控制组件
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // IMPORTANCE_LOW posts without sound, and creating the channel again with the same id does
        // not add a second channel.
        NotificationChannel channel = new NotificationChannel("music_channel", "程序状态通知", NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        manager.createNotificationChannel(channel);
        mediaSession = new p_2(context, 0);

        // 配置 MediaSession
        android.support.v4.media.session.h sessionCallback = new android.support.v4.media.session.h();
        ((l_2) mediaSession.b).e(sessionCallback, new Handler());
        // This local refers to the same session object as the field.
        p_2 mediaSession = this.mediaSession;
        ((l_2) mediaSession.b).a.setActive(true);
        Iterator iterator = ((ArrayList) mediaSession.c).iterator();
        if (iterator.hasNext()) {
            throw m_2.e(iterator);
        }

        // 配置 AudioFocus
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        // With AUDIOFOCUS_GAIN and no delayed gain, the request is answered at once. The result is
        // not checked, so playback below starts either way.
        focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes)
                .setAcceptsDelayedFocusGain(false)
                .setOnAudioFocusChangeListener(new AudioFocusListener())
                .build();
        audioManager.requestAudioFocus(focusRequest);

        Uri musicFile = Uri.parse("asset:///audios/env.aac");
        List list = Collections.emptyList();
        y_2 item = new y_2("",
                new s_2(new U0.a_2(1)),
                musicFile != null ? new f0.v_2(musicFile, null, null, list, Y_2.e, -9223372036854775807L) : null,
                new u_2(new t_2()), B_2.B, f0.w_2.a);
        this.player.n(item);
        this.player.K();

        this.updateTask = new TaskRunnable(17, this);
    }
}
