/*
 * Sets up looping background music from a bundled asset. The constructor builds an ExoPlayer with
 * music attributes, repeat-one mode and 0.05 volume, then loads audios/env.aac and prepares it
 * without starting it. It also creates a low-importance "music_channel" notification channel and
 * an active MediaSessionCompat, and it requests audio focus with an AudioFocusListener. All setup
 * happens in the constructor, in that order, and updateTask is built last from the finished
 * instance.
 */
package app.voice;


import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.tasks.TaskRunnable;


import java.util.Random;


public final class MusicPlayer {
    public final TaskRunnable updateTask;
    public final Random random = new Random();
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final AudioManager audioManager;
    public final AudioFocusRequest focusRequest;
    public final MediaSessionCompat mediaSession;
    public final ExoPlayer player;

    public MusicPlayer(Context context) {
        // 初始化播放器
        player = new ExoPlayer.Builder(context).build();
        // Passing true tells ExoPlayer to manage audio focus itself for these music attributes, in
        // addition to the explicit request made below.
        player.setAudioAttributes(new androidx.media3.common.AudioAttributes.Builder()
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build(), true);
        // Repeat-one loops the single asset without end, so a queue or end-of-track handling is
        // never needed.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        player.setVolume(0.05f);

        // 初始化媒体控制组件
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Low importance means notifications on this channel make no sound, and the badge is
        // turned off as well.
        NotificationChannel channel = new NotificationChannel("music_channel", "程序状态通知", NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        manager.createNotificationChannel(channel);
        mediaSession = new MediaSessionCompat(context, "MusicPlayer");

        // 配置 MediaSession
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
        }, new Handler());
        mediaSession.setActive(true);

        // 配置 AudioFocus
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes)
                .setAcceptsDelayedFocusGain(false)
                .setOnAudioFocusChangeListener(new AudioFocusListener())
                .build();
        audioManager.requestAudioFocus(focusRequest);

        Uri musicFile = Uri.parse("asset:///audios/env.aac");
        this.player.setMediaItem(MediaItem.fromUri(musicFile));
        // prepare buffers the asset, but playWhenReady is never set here, so the music stays
        // silent until something else starts the player.
        this.player.prepare();

        this.updateTask = new TaskRunnable(17, this);
    }
}
