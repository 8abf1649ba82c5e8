/*
 * On dialog dismissal, stops the owner adapter's AudioScriptRenderer, cancels its executor and
 * clears its Handler queue, then releases the AudioScriptHelper's player.
 */
package app.core3;

import android.content.DialogInterface;
import android.os.Handler;

import java.util.concurrent.ExecutorService;

import app.audio.rewrite.AudioScriptHelper;
import app.core.AudioScriptRenderer;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final TagListAdapter owner;
    public final AudioScriptHelper callback;

    public DismissListener(TagListAdapter tagListAdapter, AudioScriptHelper audioScriptHelper) {
        this.owner = tagListAdapter;
        this.callback = audioScriptHelper;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        AudioScriptRenderer audioScriptRenderer = this.owner.fileHelper;
        if (audioScriptRenderer != null) {
            audioScriptRenderer.stop(null);
            // shutdownNow interrupts running render work and drops queued tasks, so nothing keeps
            // producing audio after the dialog closes.
            ExecutorService executorService = (ExecutorService) audioScriptRenderer.executor;
            if (executorService != null) {
                executorService.shutdownNow();
            }
            ((Handler) audioScriptRenderer.payload).removeCallbacksAndMessages(null);
        }
        // This runs whether or not the adapter has a renderer, so the player is released on every
        // dismissal.
        this.callback.releasePlayer();
    }
}
