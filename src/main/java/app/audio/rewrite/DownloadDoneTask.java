/*
 * Runs on the player's handler with the paths gathered by AudioScriptTask kind 0 and turns them
 * into queued AudioTask entries before asking the player to play on. It closes one pending
 * download round. It drops the round if the player has stopped or the product changed after the
 * round began.
 */
package app.audio.rewrite;

import java.util.ArrayList;
import java.util.Arrays;

import app.audio.queue.AudioTask;
import app.core3.Logger;

public final class DownloadDoneTask implements Runnable {
    public final NoMoreTasksCallback player;
    public final ArrayList audioPaths;
    public final long timestamp;
    public final ProductItem[] scripts;

    public DownloadDoneTask(NoMoreTasksCallback owner, ArrayList audioPaths, long startPosition, ProductItem[] preparingScripts) {
        this.player = owner;
        this.audioPaths = audioPaths;
        this.timestamp = startPosition;
        this.scripts = preparingScripts;
    }

    @Override
    public final void run() {
        NoMoreTasksCallback scriptsPlayer = this.player;
        ArrayList<String> audioAbsolutePaths0 = this.audioPaths;
        long startTs = this.timestamp;
        ProductItem[] preparingScripts = this.scripts;
        // Decremented before the running check, so a stopped player still balances its count.
        scriptsPlayer.pendingDownloads--;
        if (!scriptsPlayer.running) {
            Logger.debug("ScriptsPlayer", "Audio download tasks are skipped since we're stopped: " + Arrays.toString(preparingScripts));
        } else {
            // Queue the audio only if every file is available and the product did not change meanwhile
            if (!audioAbsolutePaths0.isEmpty() && startTs > scriptsPlayer.productChangedAt) {
                for (int index = 0; index < preparingScripts.length; index++) {
                    scriptsPlayer.audioQueue.enqueue(new AudioTask(audioAbsolutePaths0.get(index), preparingScripts[index].type, index, -1));
                }
            }
            // Called even when nothing was queued, so playback moves on after a failed or stale
            // round.
            scriptsPlayer.playNext();
        }
    }
}
