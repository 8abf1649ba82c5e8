/*
 * Applies one result of AudioScriptTask kind 1 on the player's handler. If the round began after
 * the last product change, it stores the script at the player's current index, prepares from there
 * and plays on; otherwise it discards the result. The task flagged last also logs the rewritten
 * count and clears the player's rewriting flag.
 */
package app.audio.rewrite;

import app.core3.Logger;

public final class RewriteFinishTask implements Runnable {
    public final NoMoreTasksCallback player;
    public final long timestamp;
    public final ProductItem script;
    public final boolean last;
    public final int count;

    public RewriteFinishTask(NoMoreTasksCallback owner, long startedTs, ProductItem savedScript, boolean finalTask, int rewritten) {
        this.player = owner;
        this.timestamp = startedTs;
        this.script = savedScript;
        this.last = finalTask;
        this.count = rewritten;
    }

    @Override
    public final void run() {
        NoMoreTasksCallback scriptsPlayer = this.player;
        // Despite the local names, index is the round's start timestamp, rewrittenCount is the
        // last flag and index2 is the count.
        long index = this.timestamp;
        ProductItem script = this.script;
        boolean rewrittenCount = this.last;
        int index2 = this.count;
        // The comparison is strict, so a round that started in the same millisecond as the product
        // change counts as expired.
        if (index > scriptsPlayer.productChangedAt) {
            scriptsPlayer.setScript(scriptsPlayer.currentIndex, script);
            scriptsPlayer.prepareFrom(scriptsPlayer.currentIndex);
            if (rewrittenCount) {
                Logger.verbose("ScriptsPlayer", String.format("[ScriptsRewrite]Rewriting finished, rewritten scripts count: %d.", index2));
                scriptsPlayer.rewriting = false;
            }
            scriptsPlayer.playNext();
            return;
        }
        Logger.verbose("ScriptsPlayer", "[ScriptsRewrite]Abandon expired scripts.");
    }
}
