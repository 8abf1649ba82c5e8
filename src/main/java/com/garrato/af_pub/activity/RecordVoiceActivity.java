/*
 * Records a microphone sample, plays it back, uploads it with a reference text to a clone
 * endpoint, then previews, saves or cancels the cloned voice. The screen moves between idle,
 * recording and playback panels through showState, while the clone result area is toggled
 * separately through formLayout and resultLayout. startRecording opens an AudioRecord, starts a
 * countdown timer and a worker thread; stopRecording ends them and keeps or discards the take by
 * its length, and writeWavHeader patches the size fields of the file at recordFilePath. A single
 * MediaPlayer field serves both the local recording and the server preview, so each path resets,
 * stops or releases it before reuse. Back, destroy and cancel send a delete request for audioId
 * unless isCloneSaved is set, cancel only when audioId is non-empty.
 */
package com.garrato.af_pub.activity;


import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.core.DialogBuilder;

import app.tasks.TaskRunnable;

import androidx.core.view.ViewCompat;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.ByteString;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.media.session.p_2;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.garrato.af_pub.R;


import app.playback.DialogParams;
import androidx.appcompat.app.AlertDialog;
import app.playback.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import app.dialog.ConfirmAction;
import app.core3.AppUtils;
import app.core3.HttpUtils;
import app.ui.ActivityInsetsHandler;
import app.ui.DialogShowListener;
import app.ui.PlaybackCompletionListener;
import app.ui.PlaybackErrorListener;
import app.ui.PlayerPreparedListener;
import app.ui.RecordCompletionListener;
import app.ui.RecordLimitTimer;
import app.ui.RecordVoiceUiAction;
import app.ui.VoiceCallback;
import app.callback.ActivityCallback;
import app.click.ClickCallback;
import requests.RoomQuery;


public class RecordVoiceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RecordVoiceActivity";

    // 录音状态
    public static final int STATE_IDLE = 0;
    /**
     * These three constants are the only values showState reacts to; any other value leaves all
     * three panels hidden.
     */
    private static final int STATE_RECORDING = 1;
    private static final int STATE_PLAYBACK = 2;

    // 控件
    public LinearLayout startRecordLayout;
    public LinearLayout recordingLayout;
    public LinearLayout playbackLayout;
    public TextView timerText;
    public LinearLayout formLayout;
    public ImageView playIcon;
    public LinearLayout resultLayout;

    public String playbackPath;
    /**
     * True while the local recording plays through the trial button; setTrialButtonState keeps it
     * in step with the button label, and onClick reads it to choose between stopping and playing.
     */
    public boolean isTrialPlaying = false;

    // 音频录制相关
    public String recordFilePath;    // 录制文件保存路径
    public long recordStartTime;
    /**
     * While false, back and destroy ask the server to delete audioId; cancel sets it back to
     * false.
     */
    public boolean isCloneSaved = false;   // 标记是否已成功保存
    public AudioRecord audioRecord;
    /**
     * Byte size passed to AudioRecord; it comes from getMinBufferSize or, if that reports an
     * error, falls back to 32000.
     */
    public int bufferSize;
    public String audioId;
    public AlertDialog dialog;
    public CountDownTimer recordTimer;
    public Thread recordThread;
    /**
     * Marks a live capture; stopRecording returns at once when it is false, and onDestroy calls
     * stopRecording only when it is true.
     */
    public boolean isRecording = false;
    public MediaPlayer mediaPlayer;
    /**
     * Requested together under code 200; only the result for the first entry, microphone access,
     * decides whether recording is retried.
     */
    public final String[] recordPermissions = {android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Guards the clone upload so repeated taps on start clone send at most one request until the
     * flag is reset; cancel and onDestroy clear it.
     */
    public boolean isCloneInProgress = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_clone);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new ActivityInsetsHandler(18));

        // 初始化UI
        startRecordLayout = findViewById(R.id.btn_start_record);
        recordingLayout = findViewById(R.id.layout_recording);
        playbackLayout = findViewById(R.id.layout_playback);
        timerText = findViewById(R.id.tv_record_time);
        formLayout = findViewById(R.id.form_layout);
        playIcon = findViewById(R.id.play_icon);
        resultLayout = findViewById(R.id.result_layout);
        TextView btnDiscard = findViewById(R.id.btn_discard);
        TextView btnTrial = findViewById(R.id.btn_trial);
        TextView btnStartClone = findViewById(R.id.btn_start_clone);

        startRecordLayout.setOnClickListener(this);
        findViewById(R.id.btn_stop_record).setOnClickListener(this);
        btnDiscard.setOnClickListener(this);
        btnTrial.setOnClickListener(this);
        btnStartClone.setOnClickListener(this);
        findViewById(R.id.back_leftBtn).setOnClickListener(new ClickCallback(12, this));
        findViewById(R.id.play_icon).setOnClickListener(this);
        findViewById(R.id.btn_save_voice).setOnClickListener(this);
        findViewById(R.id.btn_cancel_clone).setOnClickListener(this);

        // Starts on the idle panel, so only the start-record control shows and the timer reads
        // 00:00.
        showState(STATE_IDLE);

        // 检查是否需要显示声音克隆指引
        SharedPreferences prefs = getSharedPreferences("AudioScriptsPrefs", MODE_PRIVATE);
        // The guide dialog appears on each launch until dont_show_clone_warning in
        // AudioScriptsPrefs is true; this method only reads the value.
        boolean dontShowWarning = prefs.getBoolean("dont_show_clone_warning", false);

        if (!dontShowWarning) {
            // 显示声音克隆指引
            ActivityCallback callback = new ActivityCallback(16, this);
            AppUtils.showDialogWithOptionalCheckbox(this,
                    "声音克隆指引",
                    "欢迎使用声音克隆功能，为了让克隆效果更加完美，请您注意：\n\n" +
                            "📝 请先录制一段指定文本的录音，这是完成声音克隆的必要步骤。\n\n" +
                            "🎙️ 您的情绪、语速、语调都会被完整克隆，建议按您期望的最终效果朗读文稿。\n\n" +
                            "💡 录音尽量与提供的文稿内容完全一致哦，若中途读错无需担心，可随时停止并重新录制。",
                    "我知道了", "", true,
                    new ConfirmAction(7, callback), null);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        dismissLoading(); // 确保销毁时关闭Dialog
        isCloneInProgress = false; // 重置标记
        // Stops an active capture first so its timer, recorder and thread go through the same
        // teardown as a normal stop.
        if (isRecording) {
            stopRecording();
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Unless the clone was saved, asks the server to delete the audio held in audioId.
        if (!isCloneSaved) {
            deleteAudioOnServer(audioId);
        }
        releaseRecorder();
        // 停止播放
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // 停止录音预览播放
        stopTrialPlayback();
        isCloneInProgress = false; // 重置标记
        if (recordTimer != null)
            recordTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_start_record) {
            startRecording();
        } else if (id == R.id.btn_stop_record) {
            stopRecording();
        } else if (id == R.id.btn_discard) {
            // 丢弃录音
            stopPlayback();
            // Discard stops trial playback, deletes the file and clears recordFilePath, so trial
            // and start clone then report that no recording exists.
            deleteRecordFile();
            recordFilePath = null;
            showState(STATE_IDLE);
        } else if (id == R.id.btn_trial) {
            if (isTrialPlaying) {
                stopPlayback();
            } else {
                if (recordFilePath == null) {
                    Toast.makeText(this, "没有可播放的录音文件", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    // 初始化媒体播放器
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }
                    // reset returns a reused player to its idle state so a new data source can be
                    // set; prepare then runs synchronously on the UI thread before start.
                    mediaPlayer.reset();

                    mediaPlayer.setDataSource(recordFilePath);
                    mediaPlayer.prepare(); // 同步准备
                    mediaPlayer.start();
                    setTrialButtonState(true);

                    // 设置完成监听器
                    mediaPlayer.setOnCompletionListener(new RecordCompletionListener(this));

                } catch (IOException e) {
                    Log.e(TAG, "播放录音失败: " + e.getMessage());
                    Toast.makeText(this, "播放录音失败", Toast.LENGTH_SHORT).show();
                    setTrialButtonState(false);
                }
            }
        } else if (id == R.id.btn_start_clone) {
            if (recordFilePath == null) {
                Toast.makeText(this, "请先完成录音", Toast.LENGTH_SHORT).show();
                return;
            }
            stopPlayback();
            File audioFile = new File(recordFilePath);
            if (audioFile.exists()) {
                // 显示加载弹窗
                runOnUiThread(new RecordVoiceUiAction(this, 3));
                if (!isCloneInProgress) {
                    isCloneInProgress = true; // 标记克隆开始
                    String cloneText = getString(R.string.clone_text);
                    p_2 cloneCallback = new p_2(this, audioFile, 16, false);
                    if (!audioFile.exists()) {
                        cloneCallback.onFailure(-3, "音频文件不存在");
                    } else {
                        // 构造multipart请求：音频文件和参考文本
                        MediaType audioType = MediaType.get("audio/*");
                        RequestBody audioBody = RequestBody.create(audioType, audioFile);
                        // A random UUID serves as the multipart boundary, and the body carries two
                        // form fields: audioFile with the file's name and bytes, and refText with
                        // the clone_text string.
                        String boundary = UUID.randomUUID().toString();
                        ArrayList parts = new ArrayList<>();
                        ByteString boundaryBytes = ByteString.encodeUtf8(boundary);
                        MediaType formType = MultipartBody.FORM;
                        if (formType == null) {
                            throw new NullPointerException("type == null");
                        }
                        // MultipartBody.FORM has type multipart, so this check and the empty-list
                        // check below pass for this request.
                        if (!formType.type().equals("multipart")) {
                            throw new IllegalArgumentException("multipart != " + formType);
                        }
                        parts.add(MultipartBody.Part.createFormData("audioFile", audioFile.getName(), audioBody));
                        parts.add(MultipartBody.Part.createFormData("refText", null, RequestBody.create(null, cloneText)));
                        if (parts.isEmpty()) {
                            throw new IllegalStateException("Multipart body must have at least one part.");
                        }
                        // Only parts 0 and 1 are added, file first and text second; the response
                        // goes to the p_2 instance created above.
                        HttpUtils.post2("/api/audio/clone", new MultipartBody.Builder(boundaryBytes.utf8()).setType(formType).addPart((MultipartBody.Part) parts.get(0)).addPart((MultipartBody.Part) parts.get(1)).build(), cloneCallback);
                    }
                }
            }
        } else if (id == R.id.play_icon) {
            // The preview needs a clone result: without audioId it only warns; otherwise it stops
            // a playing player, plays a cached preview file, or asks the server for one, in that
            // order.
            if (audioId == null) {
                Toast.makeText(this, "参数异常，无法生成试听", Toast.LENGTH_SHORT).show();
            } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // 如果正在播放，停止试听
                stopTrialPlayback();
            } else if (playbackPath != null && !playbackPath.isEmpty()) {
                // 如果有本地缓存试听文件，直接播放
                playRecording();
            } else {
                // 否则从服务器获取试听音频
                requestTrialAudio();
            }
        } else if (id == R.id.btn_save_voice) {
            // Saving needs a non-empty audioId; a playing preview is stopped before the name
            // dialog opens.
            if (TextUtils.isEmpty(audioId)) {
                Toast.makeText(this, "请先完成声音克隆", Toast.LENGTH_SHORT).show();
                return;
            }
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                stopTrialPlayback();
            }
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_fly_line, null);
            EditText nicknameEditText = dialogView.findViewById(R.id.dialog_et_edit_nickname);

            // Both buttons get null listeners here; the DialogShowListener attached below receives
            // the dialog and the nickname field.
            DialogBuilder builder = new DialogBuilder(this, R.style.TransparentDialog);
            DialogParams params = (DialogParams) builder.data;
            params.title = "保存音色";
            builder.setCustomView(dialogView);
            params.positiveText = "确认";
            params.positiveListener = null;
            params.negativeText = "取消";
            params.negativeListener = null;
            AlertDialog saveDialog = builder.createDialog();

            saveDialog.setOnShowListener(new DialogShowListener(this, saveDialog, nicknameEditText));
            saveDialog.show();
            // 强制弹出键盘
            nicknameEditText.requestFocus();
            Window window = saveDialog.getWindow();
            Objects.requireNonNull(window);
            // The soft input mode is applied after show, and requireNonNull fails fast if the
            // dialog has no window.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else if (id == R.id.btn_cancel_clone) {
            // Cancel tears down both playback paths, the loading dialog, the server audio if any
            // and the local file, then resets every flag so the screen looks as on first launch,
            // with the form shown and the result hidden.
            stopTrialPlayback();
            // 隐藏加载弹窗
            dismissLoading();
            stopPlayback();
            if (!TextUtils.isEmpty(audioId)) {
                deleteAudioOnServer(audioId);
            }
            deleteRecordFile();
            // 重置所有状态标记
            audioId = null;
            playbackPath = null;
            recordFilePath = null;
            isCloneSaved = false;
            isTrialPlaying = false;
            isRecording = false;
            isCloneInProgress = false; // 重置标记
            setPlayIcon(false);
            setTrialButtonState(false);
            showState(STATE_IDLE);
            formLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            Toast.makeText(this, "已取消本次克隆", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * 开始录制音频
     */
    public final void startRecording() {

        // 检查录音权限
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            // Without microphone permission nothing starts; onRequestPermissionsResult calls
            // startRecording again when request 200 is granted.
            ActivityCompat.requestPermissions(this, recordPermissions, 200);
            return;
        }

        try {
            // 初始化AudioRecord
            bufferSize = AudioRecord.getMinBufferSize(
                    16000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT
            );

            // 确保缓冲区大小合理
            if (bufferSize == AudioRecord.ERROR || bufferSize == AudioRecord.ERROR_BAD_VALUE) {
                // 32000 bytes is one second of 16 kHz mono 16-bit audio: 16000 samples times 2
                // bytes.
                bufferSize = 32000; // 默认缓冲区大小
            }

            // Sample rate, channel mask and encoding must match the values given to
            // getMinBufferSize above, or the buffer size no longer fits the stream.
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    16000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize
            );

            // 检查AudioRecord状态
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                // Throwing here sends control to the catch below, which releases the recorder and
                // returns to the idle panel.
                throw new IllegalStateException("AudioRecord初始化失败");
            }
            audioRecord.startRecording();
            isRecording = true;
            // stopRecording subtracts this start time from the current time to measure the take.
            recordStartTime = System.currentTimeMillis();

            Log.d(TAG, "开始录制音频");
            showState(STATE_RECORDING);

            // 启动计时器
            recordTimer = new RecordLimitTimer(this).start();
            // 启动录音线程
            recordThread = new Thread(new TaskRunnable(10, this));
            // The timer starts before the worker thread; stopRecording cancels the timer, and
            // releaseRecorder waits for this thread.
            recordThread.start();

        } catch (Exception e) {
            Log.e(TAG, "录制准备失败: " + e.getMessage());
            Toast.makeText(this, "录制准备失败", Toast.LENGTH_SHORT).show();
            releaseRecorder();
            showState(STATE_IDLE);
        }
    }

    public final void showState(int state) {
        // All three panels are hidden first, so for a known state exactly one is visible
        // afterwards.
        startRecordLayout.setVisibility(View.GONE);
        recordingLayout.setVisibility(View.GONE);
        playbackLayout.setVisibility(View.GONE);
        switch (state) {
            case STATE_RECORDING:
                recordingLayout.setVisibility(View.VISIBLE);
                timerText.setVisibility(View.VISIBLE);
                break;
            case STATE_PLAYBACK:
                playbackLayout.setVisibility(View.VISIBLE);
                // Entering playback also resets the trial button to its idle label and clears
                // isTrialPlaying.
                setTrialButtonState(false);
                break;
            case STATE_IDLE:
                startRecordLayout.setVisibility(View.VISIBLE);
                timerText.setText("00:00");
                timerText.setTextColor(getResources().getColor(android.R.color.black));
                break;
        }
    }

    /**
     * 释放录音资源
     */
    public final void releaseRecorder() {
        if (audioRecord != null) {
            try {
                // stop is called only while still recording, then release; if either throws, the
                // error is logged and audioRecord stays non-null.
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                audioRecord.release();
                audioRecord = null;
            } catch (Exception e) {
                Log.e(TAG, "释放AudioRecord失败: " + e.getMessage());
            }
        }

        if (recordThread != null) {
            try {
                // Waits at most 1000 ms for the worker to end; if it is still running, the
                // reference is dropped anyway.
                recordThread.join(1000); // 最多等待1秒
            } catch (InterruptedException e) {
                Log.e(TAG, "等待录音线程结束失败: " + e.getMessage());
            }
            recordThread = null;
        }
    }

    public final void deleteRecordFile() {
        // Deletes the file but leaves recordFilePath set; discard and cancel clear the path
        // themselves.
        if (recordFilePath != null) {
            File file = new File(recordFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 停止录音
     */
    public final void stopRecording() {
        if (!isRecording) return;

        long recordDuration = System.currentTimeMillis() - recordStartTime;
        // Takes shorter than 10000 ms are discarded: at 9500 ms the too-short toast shows and the
        // screen returns to idle, while at 12345 ms the toast reports 12.3 seconds and the
        // playback panel opens.
        if (recordDuration < 10000L) {
            Toast.makeText(this, "录音时间太短，至少需要10秒", Toast.LENGTH_SHORT).show();
            deleteRecordFile();
            showState(STATE_IDLE);
        } else {
            Toast.makeText(this,
                    String.format(Locale.getDefault(), "录制完成，时长%.1f秒", recordDuration / 1000.0),
                    Toast.LENGTH_LONG).show();

            Log.d(TAG, "停止录制，文件保存位置: " + recordFilePath);
            showState(STATE_PLAYBACK);
        }

        // These teardown steps run for both outcomes, after the panel has been chosen.
        isRecording = false;
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        releaseRecorder();
        timerText.setTextColor(getResources().getColor(android.R.color.black));
    }

    /**
     * 生成录音文件路径
     */
    public final String createRecordFile() {
        // The timestamp has one-second resolution, so two files created in the same second get the
        // same path under the cache's record folder.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String fileName = "VOICE_RECORDING_" + timeStamp + ".wav";

        File storageDir = new File(getCacheDir(), "record");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File audioFile = new File(storageDir, fileName);
        return audioFile.getAbsolutePath();
    }

    public final void playRecording() {

        // Plays the server preview at playbackPath; onClick checks first that it is non-null and
        // non-empty, and a call while the player is playing stops it instead.
        if (playbackPath.isEmpty()) {
            Toast.makeText(this, "没有可播放的音频", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                stopTrialPlayback();
                return;
            }
            // 释放之前的播放器
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(playbackPath);
            // prepareAsync returns at once and the icon switches to pause before the player is
            // ready; the listeners set below are called on ready, completion and error.
            mediaPlayer.prepareAsync();
            setPlayIcon(true);
            mediaPlayer.setOnPreparedListener(new PlayerPreparedListener(this, 0));

            mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));

            mediaPlayer.setOnErrorListener(new PlaybackErrorListener(this));

        } catch (IOException e) {
            Log.e(TAG, "播放音频失败: " + e.getMessage());
            setPlayIcon(false);
        }
    }

    /**
     * 停止音频播放
     */
    public final void stopTrialPlayback() {
        // Releases the player entirely, unlike stopPlayback, so the next play builds a new one;
        // the icon is reset even when no player exists.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                Log.d(TAG, "停止试听音频播放");
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        setPlayIcon(false);
    }

    /**
     * 请求服务器音频试听
     */
    public final void requestTrialAudio() {
        String content = getString(R.string.test);

        // 构造请求参数
        JsonObject json = new JsonObject();
        // Sends audioId with the fixed test string; VoiceCallback receives the response while the
        // icon shows a loading image.
        json.addProperty("audioId", audioId);  // 使用之前获取的audioId
        json.addProperty("text", content);

        // 更新UI状态
        playIcon.setImageResource(R.drawable.loading_icon);

        // 发送请求
        HttpUtils.postJson("/api/audio/trial", json.toString(), new VoiceCallback(this, 0));
    }

    /**
     * 更新WAV文件头中的RIFF块大小和数据块大小
     */
    public final void writeWavHeader(long pcmDataSize) {
        try {
            File file = new File(recordFilePath);
            RandomAccessFile raf = new RandomAccessFile(file, "rw");

            // RIFF块大小
            raf.seek(4);
            // In the standard 44-byte WAV header the RIFF size at offset 4 is the file length
            // minus 8, that is 36 plus the data bytes, and the data size sits at offset 40;
            // reverseBytes turns Java's big-endian writeInt into the little-endian order WAV uses.
            // Ten seconds at 16 kHz mono 16-bit gives 320000 data bytes and 320036 here.
            raf.writeInt(Integer.reverseBytes((int) (36 + pcmDataSize)));

            // 数据大小
            raf.seek(40);
            raf.writeInt(Integer.reverseBytes((int) pcmDataSize));

            raf.close();
        } catch (IOException e) {
            Log.e(TAG, "更新WAV文件头失败: " + e.getMessage());
        }
    }

    /**
     * 设置试听按钮状态
     */
    public final void setTrialButtonState(boolean isPlaying) {
        // The flag is set before the label changes, and both branches look the button up again by
        // id.
        isTrialPlaying = isPlaying;
        if (isPlaying) {
            // 切换为播放中状态
            TextView trialButton = findViewById(R.id.btn_trial);
            trialButton.setText("暂停");
            trialButton.setTextColor(ContextCompat.getColor(this, R.color.trial_text_playing));
            trialButton.setBackgroundResource(R.drawable.record_session_trial_button_bg_playing);
        } else {
            // 恢复初始状态
            TextView trialButton = findViewById(R.id.btn_trial);
            trialButton.setText("试听录音");
            trialButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            trialButton.setBackgroundResource(R.drawable.record_session_trial_button_bg);
        }
    }

    /**
     * 停止播放
     */
    public final void stopPlayback() {
        // Only stops, without releasing, so the trial path can reset and reuse the same player.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        setTrialButtonState(false);
    }

    // 设置播放图标
    public final void setPlayIcon(boolean isPlaying) {
        // true shows the pause icon and false the play icon on the preview control; this does not
        // touch isTrialPlaying.
        if (isPlaying) {
            // 切换为暂停图标
            playIcon.setImageResource(R.drawable.record_session_pause_icon);
        } else {
            // 切换为播放图标
            playIcon.setImageResource(R.drawable.play_button);
        }
    }

    /**
     * Static and fire-and-forget: the response goes to a RoomQuery built with the same audioId,
     * and callers decide when to call it, guarded by isCloneSaved or a non-empty audioId.
     */
    public static void deleteAudioOnServer(String audioId) {
        JsonObject json = new JsonObject();
        json.addProperty("audioId", audioId);
        HttpUtils.postJson("/api/audio/delete", json.toString(),
                new RoomQuery(audioId, (byte) 0));
    }

    @Override
    public final void onBackPressed() {
        // Back deletes the unsaved clone before finishing; onDestroy checks the same flag
        // afterwards.
        if (!isCloneSaved) {
            deleteAudioOnServer(audioId);
        }
        super.onBackPressed();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                 int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            // Only the first result, for RECORD_AUDIO, is checked, so a storage denial alone does
            // not block recording.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                Toast.makeText(this, "需要录音权限才能录制音频", Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void dismissLoading() {
        // Posted through runOnUiThread so callers on any thread can close the loading dialog.
        runOnUiThread(new RecordVoiceUiAction(this, 2));
    }
}
