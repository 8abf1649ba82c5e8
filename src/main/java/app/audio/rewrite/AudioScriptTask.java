/*
 * Does blocking disk and network work for the player and posts each outcome back to the player's
 * handler as a DownloadDoneTask or RewriteFinishTask. Kind 0 walks a round of scripts, reuses
 * cached audio files, downloads the missing ones, and hands the collected paths over in a single
 * task. Kind 1 sends a random share of eligible scripts to the rewrite server and posts one
 * RewriteFinishTask per script with the text to use. Both kinds pass along the round's start
 * timestamp, so the handler-side tasks can drop results once the player's productChangedAt has
 * moved past it.
 */
package app.audio.rewrite;

import app.audio.helper.RewriteResult;
import app.core3.AppUtils;
import app.core3.Logger;
import app.ui.VoiceTaskRunnable;
import types.TypeMapper;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * One Runnable for two jobs chosen by kind: 0 downloads audio for a round of scripts, 1 rewrites
 * scripts through the server. The meaning of
 * target, scripts and timestamp depends on kind.
 */
public final class AudioScriptTask implements Runnable {
    /**
     * Selects the branch in run: 0 downloads audio and 1 rewrites scripts. Any other value makes
     * run do nothing.
     */
    public final int kind;
    public final Object target;
    public final Object scripts;
    /**
     * Start time of the round. It is compared with the player's productChangedAt to tell stale
     * results from current ones.
     */
    public final long timestamp;

    /**
     * The argument order differs from the field order: owner becomes target, payload becomes
     * scripts and startPosition becomes timestamp.
     */
    public AudioScriptTask(Object owner, Object payload, long startPosition, int kind) {
        this.kind = kind;
        target = owner;
        scripts = payload;
        timestamp = startPosition;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                NoMoreTasksCallback scriptsPlayer = (NoMoreTasksCallback) this.target;
                ProductItem[] preparingScripts = (ProductItem[]) this.scripts;
                long startTs = this.timestamp;

                // Collect the local audio path of every script, downloading the missing ones
                ArrayList<String> audioAbsolutePaths0 = new ArrayList<>();
                for (ProductItem preparingScript : preparingScripts) {
                    // The second argument is true for scripts that are not built in. The returned
                    // file may not exist yet.
                    File audioFile = scriptsPlayer.audioLoader.getAudioFile(preparingScript.text, !preparingScript.builtIn);
                    if (audioFile.exists()) {
                        Logger.verbose("ScriptsPlayer", "Audio file already exists, will load from disk cache: " + preparingScript.text);
                        audioAbsolutePaths0.add(audioFile.getAbsolutePath());
                    } else {
                        Logger.verbose("ScriptsPlayer", "Can not find audio file, will download from server: " + preparingScript.text);
                        // Report the download result on the player's handler
                        AudioResult audioDownloadResult = scriptsPlayer.audioLoader.downloadAudio(audioFile, false, preparingScript.text);
                        // Despite its name, this holds the downloaded file path, and an empty or
                        // null path marks a failed download.
                        String errorMsg = audioDownloadResult.path;
                        boolean downloadOk = !TextUtils.isEmpty(errorMsg);
                        scriptsPlayer.handler.post(new VoiceTaskRunnable(scriptsPlayer, audioDownloadResult, preparingScript, downloadOk, 2));
                        if (!downloadOk) {
                            Logger.error("ScriptsPlayer", "Audio download failed for: " + preparingScript.text + ". Aborting all tasks.");
                            // Clearing the list makes DownloadDoneTask skip the whole round,
                            // because it treats an empty list as failure. The one-second sleep
                            // delays that report.
                            audioAbsolutePaths0.clear();
                            AppUtils.sleep(1000L);
                            break;
                        } else {
                            audioAbsolutePaths0.add(errorMsg);
                        }
                    }
                }
                // Posted even after a failure, so DownloadDoneTask runs once for every round and
                // can decrement pendingDownloads and move playback on.
                scriptsPlayer.handler.post(new DownloadDoneTask(scriptsPlayer, audioAbsolutePaths0, startTs, preparingScripts));
                return;
            }

            case 1: {
                NoMoreTasksCallback splr = (NoMoreTasksCallback) this.target;
                ProductItem[] items = (ProductItem[]) this.scripts;
                long tsStart = this.timestamp;  // timestamp
                Logger.verbose("ScriptsPlayer", String.format("[ScriptsRewrite]Start rewriting, starting index: %d.", 0));
                int additions = 0;  // Rewritten count.
                for (int index2 = 0; index2 < items.length; index2++) {
                    ProductItem origin = items[index2];
                    float rewriteRatio = splr.rewriteRatio;
                    ProductItem rewritten = origin;
                    int type = origin.type;
                    // A script is sent only if its type is 1 to 5 and a fresh random float in [0,
                    // 1) is at most rewriteRatio. With a ratio of 0.3, about three in ten eligible
                    // scripts are sent, and a ratio of 1 or more sends all of them.
                    if (rewriteRatio > 0
                            && (type == 1 || type == 2 || type == 3 || type == 4 || type == 5)
                            && new Random().nextFloat() <= rewriteRatio) {
                        long curTime = System.currentTimeMillis();  // Only for logging cost.
                        Context context = splr.context;

                        // Stays empty unless the server answers with code 200 and a non-empty
                        // rewrite. Every other path therefore falls through to keeping the origin
                        // script.
                        String rewriteText = "";
                        try {
                            try {
                                JSONObject jsonPayload = new JSONObject();
                                jsonPayload.put("script", origin.text);
                                // The server gets TypeMapper.ordinalOf(type) plus one, not the raw
                                // type.
                                jsonPayload.put("type", TypeMapper.ordinalOf(type) + 1);
                                String strPayload = jsonPayload.toString();

                                Request.Builder downloader = new Request.Builder();
                                downloader.url(RewriteConstants.REWRITE_URL);
                                String token = AppUtils.getToken(context);
                                downloader.header("Authorization", token);
                                downloader.post(
                                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strPayload));
                                Request request = downloader.build();
                                // Derives a client from the shared one with a 30-second limit on
                                // the whole call. The execute below blocks the current thread
                                // until the call ends.
                                OkHttpClient client = app.core3.HttpUtils.client.newBuilder().callTimeout(30L, TimeUnit.SECONDS).build();
                                // The try-with-resources closes the response on every branch,
                                // including the error branches.
                                try (Response t2HttpResponse = client.newCall(request).execute()) {
                                    if (t2HttpResponse.isSuccessful()) {
                                        String respRewrite = t2HttpResponse.body().string();
                                        JSONObject data = new JSONObject(respRewrite);
                                        // The body carries its own status. Code 200 holds the
                                        // rewrite under data, 500 is logged with a fixed message,
                                        // and any other code is logged with the server's msg.
                                        int preOnelineInt = data.optInt("code");
                                        if (preOnelineInt == 200) {
                                            JSONObject data1 = data.optJSONObject("data");
                                            data1.optDouble("credit", 0.0);
                                            rewriteText = data1.optString("rewrite", "");
                                            if (rewriteText.isEmpty()) {
                                                Logger.error("ScriptsAudioHelper", "Rewrite result is empty.");
                                            }
                                        } else if (preOnelineInt == 500) {
                                            Logger.error("ScriptsAudioHelper", "文字点数不足");
                                        } else {
                                            Logger.error("ScriptsAudioHelper", "Unexpected rewrite result: " + preOnelineInt + ", " + data.optString("msg", "No error message."));
                                        }
                                    } else {
                                        Logger.error("ScriptsAudioHelper", String.format("Rewrite failed: %d, %s", t2HttpResponse.code(), t2HttpResponse.message()));
                                    }
                                } catch (Exception e2) {
                                    Logger.errorWithException("ScriptsAudioHelper", "Error rewriting - inner:", e2);
                                }
                            } catch (Exception e) {
                                Logger.errorWithException("ScriptsAudioHelper", "Error downloading - out:", e);
                            }
                        } catch (Throwable ignored) {
                            // Any other failure ends the attempt; the origin script is kept
                        }
                        // Wraps the text with a zero flag. Only the text is read below.
                        RewriteResult result = new RewriteResult(rewriteText, (byte) 0);

                        String rewritten_text = result.text;
                        if (!TextUtils.isEmpty(rewritten_text)) {
                            Logger.verbose("ScriptsPlayer",
                                    String.format("[ScriptsRewrite]\n\tOrigin: %s\n\tRewritten:%s\n\tTime cost:%dms",
                                            origin.text, rewritten_text, System.currentTimeMillis() - curTime));
                            // The new item keeps the origin's type and builtIn flag and replaces
                            // only the text.
                            rewritten = new ProductItem(rewritten_text, type, origin.builtIn);
                        } else {
                            Logger.error("ScriptsPlayer", "[ScriptsRewrite]Failed, use origin.");
                        }
                    } else {
                        Logger.verbose("ScriptsPlayer", "[ScriptsRewrite]No need to rewrite: " + origin + ".");
                    }

                    // Stop when the product changed while this round was being prepared
                    if (tsStart < splr.productChangedAt) {
                        Logger.debug("ScriptsPlayer", "[ScriptsRewrite]Product changed during scripts round preparation, cease rewriting.");
                        break;
                    }
                    // Counts scripts whose final text differs from the input, so a rewrite
                    // identical to its origin is not counted. For example, three scripts sent with
                    // one returned unchanged adds 2.
                    additions += !TextUtils.equals(rewritten.text, items[index2].text) ? 1 : 0;
                    // Only the task for the final index carries the last flag. A break above means
                    // no task with that flag is posted.
                    boolean last = index2 == items.length - 1;
                    splr.handler.post(new RewriteFinishTask(splr, tsStart, rewritten, last, additions));
                }
                return;
            }
        }
    }
}
