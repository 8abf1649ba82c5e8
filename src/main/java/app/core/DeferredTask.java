/*
 * Runnable that reposts itself on the given Handler after each run, so one initial post starts a
 * repeating loop that lasts until the runnable is removed from that handler.
 */
package app.core;

import android.media.MediaRecorder;
import android.os.Handler;
import android.widget.ProgressBar;

/**
 * Voice input level meter: shows the recorder's loudness on the progress bar every 30 ms.
 */
public final class DeferredTask implements Runnable {
    public final int mode;
    public Object source;
    public Object target;
    public Object handler;

    public DeferredTask(MediaRecorder mediaRecorder, ProgressBar progressBar, Handler handler) {
        this.mode = 3;
        source = mediaRecorder;
        target = progressBar;
        this.handler = handler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The only constructor fixes mode at 3, so the default branch always runs.
        switch (this.mode) {
            default:
                ((ProgressBar) target).setProgress(((MediaRecorder) source).getMaxAmplitude());
                ((Handler) handler).postDelayed(this, 30L);
                break;
        }
    }
}
