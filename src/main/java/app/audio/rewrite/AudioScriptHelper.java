/*
 * Turns script text into speech audio through an HTTP conversion service, stores the decoded MP3
 * files on disk, and plays them in sequence with an ExoPlayer. Files live under per-speaker
 * folders. getAudioFile picks the file name and folder, downloadAudio blocks while it fetches and
 * writes that file, and play queues existing files into a player it creates on first use. The
 * player and the current PlaybackCallback are shared state. releasePlayer stops and empties the
 * player and, if it was audibly playing, reports the end to the current callback before play
 * installs a new one.
 */
package app.audio.rewrite;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import androidx.media3.exoplayer.ExoPlayer;

import org.json.JSONObject;

import okhttp3.RequestBody;
import androidx.media3.common.MediaItem;
import app.core3.AppUtils;
import app.core3.HttpUtils;
import app.core3.Logger;
import app.voice.PlayerStateListener;

public final class AudioScriptHelper {
    public static final String convertUrl;
    public final Context appContext;
    public final String speakerId;
    /**
     * Folder for user items, under getFilesDir; cacheDir sits under getCacheDir and holds all
     * other audio.
     */
    public final File persistentDir;
    public final File cacheDir;
    /**
     * Null until the first play call, then reused for every later call.
     */
    public ExoPlayer player;
    public PlaybackCallback playbackCallback;

    static {
        convertUrl = "https://api.example/prod-api/api/audio/textConvertAudio";
    }

    /**
     * Both folders are created eagerly, so construction already touches the file system.
     */
    public AudioScriptHelper(Context context, String speakerId) {
        appContext = context.getApplicationContext();
        this.speakerId = speakerId;
        persistentDir = getAudioDir(context, speakerId, true);
        cacheDir = getAudioDir(context, speakerId, false);
    }

    public static File getAudioDir(Context context, String dirName, boolean persistent) {
        String basicPath = (persistent ? context.getFilesDir() : context.getCacheDir())
                .getAbsolutePath();
        int aType = AppUtils.getAccountType(context);
        // The path has the shape files-or-cache/audio_files/ plus inter/ for account types 99 and
        // 98 or pub/ for any other, then dirName. A failed mkdirs is only logged and the File is
        // still returned, so later writes into it can fail.
        String path = basicPath + "/audio_files/" + (aType == 99 || aType == 98 ? "inter/" : "pub/") + dirName;

        File f = new File(path);
        if (!f.exists() && !f.mkdirs()) {
            Logger.error("ScriptsAudioHelper", "Error ensuring Audio File dir: " + path);
        }

        return f;
    }

    /**
     * Synchronously download the audio file.
     *
     * @return Download result, if succeeded, returns file path to the audio file, otherwise null.
     */
    public final AudioResult downloadAudio(final File f, final boolean isUserItem, final String content) {
        // On every failure path, path stays null, and callers test it instead of catching.
        // insufficientQuota changes only when the body code is 500, and consumedQuota only when it
        // is 200.
        String path = null;  // Where the audio file saved.
        boolean insufficientQuota = false;
        int consumedQuota = 0;

        try {
            JSONObject jsonData = new JSONObject();
            // speakerId must parse as a long; otherwise NumberFormatException reaches the outer
            // catch before any request is sent. no_cache follows isUserItem.
            jsonData.put("speaker", Long.valueOf(speakerId));
            jsonData.put("text", content);
            jsonData.put("no_cache", isUserItem);
            final String dataString = jsonData.toString();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(convertUrl);
            String token = AppUtils.getToken(appContext);
            requestBuilder.header("Authorization", token);
            requestBuilder.method("POST",
                    RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            dataString)
            );
            Request request = requestBuilder.build();
            // Built per call from the shared client, so it keeps that client's settings but caps
            // the whole call at 30 seconds.
            OkHttpClient client = app.core3.HttpUtils.client.newBuilder().callTimeout(30L, TimeUnit.SECONDS).build();

            // HTTP success and the code in the JSON body are checked separately, and both must
            // succeed before audio is written.
            try (Response resp = client.newCall(request).execute()) {
                if (resp.isSuccessful()) {
                    JSONObject result = new JSONObject(resp.body().string());
                    int serverCode = result.optInt("code");
                    if (serverCode == 200) {
                        JSONObject audioData = result.optJSONObject("data");
                        // A missing data object throws here; the inner catch logs it and path
                        // stays null.
                        consumedQuota = audioData.optInt("consumedQuota", 0);

                        String base64String = audioData.optString("base64String", "");

                        if (!base64String.isEmpty()) {
                            byte[] decodedBytes = Base64.decode(base64String, Base64.DEFAULT);
                            // Overwrites f, and path is set only after both the write and the
                            // flush succeed.
                            try (FileOutputStream fos = new FileOutputStream(f)) {
                                fos.write(decodedBytes);
                                fos.flush();

                                path = f.getAbsolutePath();
                                Logger.verbose("ScriptsAudioHelper", "Audio file saved successfully.");
                            } catch (IOException e) {
                                Logger.errorWithException("ScriptsAudioHelper",
                                        "Failed to save audio audio file.", e);
                            }
                        } else {
                            Logger.error("ScriptsAudioHelper", "Base64 audio data is empty.");
                        }
                    } else if (serverCode == 500) {
                        Logger.warn("ScriptsAudioHelper", "语音点数不足");
                        insufficientQuota = true;
                    } else {
                        Logger.error("ScriptsAudioHelper",
                                "Unexpected audio download result: " + serverCode + ", " +
                                        result.optString("msg", "No error message."));
                    }
                } else {
                    Logger.error("ScriptsAudioHelper",
                            String.format("Audio download  failed: %d, %s",
                                    resp.code(), resp.message()));
                }
            } catch (Exception e) {
                Logger.errorWithException("ScriptsAudioHelper", "Error downloading - inner:", e);
            }
        } catch (Exception e) {
            Logger.errorWithException("ScriptsAudioHelper", "Error downloading - out:", e);
        }

        // Exceptions are logged and absorbed, so a failure shows only as a null path in the
        // result.
        return new AudioResult(path, insufficientQuota, consumedQuota);
    }

    public final File getAudioFile(String content, boolean isUserItem) {
        // The name is the MD5 of the text, so the same content and the same isUserItem always map
        // to the same file. No existence check happens here.
        String fileName = AppUtils.md5(content) + ".mp3";

        return new File((isUserItem ? persistentDir : cacheDir), fileName);
    }

    public final void play(File[] files, PlaybackCallback callback) {
        // Check all files exist before playing.
        for (File f : files) {
            // One missing file aborts the whole batch: the callback hears that playback ended, and
            // nothing is queued.
            if (!f.exists()) {
                Logger.warn("ScriptsAudioHelper", "The file to play doesn't exist: " + f.getAbsolutePath());
                callback.onPlaybackEnded();
                return;
            }
        }
        if (player == null) {
            player = new ExoPlayer.Builder(appContext).build();
            final PlayerStateListener stateListener = new PlayerStateListener(2, this);
            player.addListener(stateListener);
        } else {
            // An existing player is stopped and emptied first, so the new files do not append to
            // the old queue.
            releasePlayer();
        }

        // Set after releasePlayer, so an interrupted earlier playback notifies its own callback
        // rather than this one.
        this.playbackCallback = callback;
        for (File file : files) {
            MediaItem mediaItem = MediaItem.fromUri(Uri.fromFile(file));
            player.addMediaItem(mediaItem);
        }

        // 0 is REPEAT_MODE_OFF, so with play-when-ready set the queued files play once, in array
        // order.
        player.setRepeatMode(0);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    public final void releasePlayer() {
        if (player != null) {
            // Interrupted while playing: pause and notify the callback.
            if (player.getPlaybackState() == 3 && player.getPlayWhenReady()) {
                player.pause();
                // State 3 in the check above is STATE_READY. Suppression reason 0 means none, so
                // the callback fires only if audio was actually audible.
                if (player.getPlaybackSuppressionReason() == 0) {
                    if (playbackCallback != null) playbackCallback.onPlaybackEnded();
                }
            }
            // stop and clearMediaItems keep the player instance and its listener for the next
            // play.
            player.stop();
            player.clearMediaItems();
        }
    }
}
