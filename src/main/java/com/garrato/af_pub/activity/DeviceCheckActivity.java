/*
 * Audio check screen: the record button starts a microphone recording into a cache file while a
 * bundled mp3 asset plays through an ExoPlayer, and a second ExoPlayer field holds playback.
 * startRecording first calls stopPlayback, which in turn calls stopRecording, so each start tears
 * down any earlier recorder and players. stopRecording also clears all pending main-thread tasks
 * and resets the buttons and the progress bar. A granted result for request 200 starts recording,
 * and onDestroy releases everything through stopPlayback.
 */
package com.garrato.af_pub.activity;

import androidx.core.view.ViewCompat;


import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.R;



import app.playback.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import app.core3.Logger;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import app.tasks.TaskRunnable;

import app.ui.ActivityInsetsHandler;
import app.ui.DeviceCheckClickListener;
import app.ui.DeviceCheckStateListener;

public class DeviceCheckActivity extends BaseActivity
{
    public ExoPlayer player;
    public ExoPlayer playbackPlayer;

    public MediaRecorder recorder;
    public String recordPath;

    /**
     * True between a successful start and the next stopRecording.
     */
    public boolean recording = false;
    
    public TextView playButton;
    public TextView recordButton;

    public ProgressBar progressBar;

    /**
     * Main-thread handler for the task posted when recording starts; stopRecording clears
     * everything queued on it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_check_layout);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout), new ActivityInsetsHandler(3));

        findViewById(R.id.product_info_bottom_close).setOnClickListener(new DeviceCheckClickListener(this, 0));

        recordButton = findViewById(R.id.record_button);
        playButton = findViewById(R.id.play_button);

        // Fixed file name in the cache directory, so each recording overwrites the previous one.
        File file = new File(getCacheDir(), "device_check_record.m4a");
        recordPath = file.getAbsolutePath();

        recordButton.setOnClickListener(new DeviceCheckClickListener(this, 1));
        playButton.setOnClickListener(new DeviceCheckClickListener(this, 2));
    }

    @Override
    public final void onDestroy() {
        stopPlayback();
        super.onDestroy();
    }

    public final void stopPlayback() {
        stopRecording();

        if (playbackPlayer != null) {
            playbackPlayer.stop();
            playbackPlayer.release();
            playbackPlayer = null;
        }
        playButton.setText("播放");
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Records only when request code 200 comes back with its first permission granted; any
        // other result, including other request codes, shows the toast.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        } else {
            Toast.makeText(this, "程序需要麦克风使用权限才能进行录制和调试", Toast.LENGTH_SHORT).show();
        }
    }

    public final void startRecording() {
        stopPlayback();

        // MediaRecorder needs this order: source, output format, encoder, output file, then
        // prepare and start. An IOException from prepare skips the player setup and the UI
        // changes.
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordPath);
            recorder.prepare();
            recorder.start();

            player = new ExoPlayer.Builder(this).build();
            player.addListener(new DeviceCheckStateListener(this, 0));
            player.setMediaItem(MediaItem.fromUri(Uri.parse("asset:///audios/device_check.mp3")));

            player.setVolume(0.8f);
            player.prepare();
            player.setPlayWhenReady(true);
            recording = true;
            recordButton.setText("停止");
            // Play stays disabled until stopRecording enables it again.
            playButton.setEnabled(false);

            progressBar = findViewById(R.id.device_check_progress);
            progressBar.setVisibility(View.VISIBLE);

            mainHandler.post(new TaskRunnable(9, this));
        } catch (IOException e) {
            Logger.errorWithException("DeviceCheckActivity", "Error start recording: ", e);
        }
    }

    public static final int NONE = 0;

    public final void stopRecording() {
        // Passing null removes every pending callback and message on this handler.
        mainHandler.removeCallbacksAndMessages(null);
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setProgress(0);
        }

        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        if (recorder != null) {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured; it is
            // caught so that reset and release still run.
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Logger.errorWithException("DeviceCheckActivity", "Error stop recording: ", e);
            }
            recorder.reset();
            recorder.release();
            recorder = null;
        }

        recording = false;
        recordButton.setText("录制");
        playButton.setEnabled(true);
    }
}
