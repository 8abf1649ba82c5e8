package app.core;

import app.compat.InsetsDispatcher;
import app.compat.InsetsSnapshot;
import app.text.StringJoiner;
import app.engine.PlanManager;
import app.exec.CallbackRunnable;

import android.animation.ValueAnimator;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.T_2;

import java.util.ArrayList;

/**
 * The constructor sets the mode, and the three fields hold different types for each mode.
 */
public final class DeferredTask implements Runnable {
    public final int mode;
    public Object source;
    public Object target;
    public Object handler;

    /**
     * For mode 0 the caller sets the task, callback and handler after construction.
     */
    public DeferredTask() {
        this.mode = 0;
    }

    public DeferredTask(View view, InsetsSnapshot insetsSnapshot, PlanManager planManager, ValueAnimator valueAnimator) {
        this.mode = 1;
        this.source = view;
        this.target = planManager;
        this.handler = valueAnimator;
    }

    public DeferredTask(androidx.fragment.app.h controller, ArrayList arrayList, T_2 fragmentStateManager) {
        this.mode = 2;
        handler = controller;
        source = arrayList;
        target = fragmentStateManager;
    }

    public DeferredTask(MediaRecorder mediaRecorder, ProgressBar progressBar, Handler handler) {
        this.mode = 3;
        source = mediaRecorder;
        target = progressBar;
        this.handler = handler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // If the task throws, null is still posted, so the callback always runs.
                Object result = null;
                try {
                    result = ((FontLoadTask) source).call();
                } catch (Exception unused) {
                }
                CallbackRunnable callbackRunnable = new CallbackRunnable((ResultCallback) target, 2, result);
                ((Handler) handler).post(callbackRunnable);
                break;
            case 1:
                InsetsDispatcher.dispatchStart((View) source, (PlanManager) target);
                ((ValueAnimator) handler).start();
                break;
            case 2:
                ArrayList arrayList = (ArrayList) source;
                T_2 fragmentStateManager = (T_2) target;
                // The work is done only if the manager is still pending, and removing it first
                // ensures it runs once.
                if (arrayList.contains(fragmentStateManager)) {
                    arrayList.remove(fragmentStateManager);
                    ((androidx.fragment.app.h) handler).getClass();
                    StringJoiner.applyState(fragmentStateManager.c.H, fragmentStateManager.a);
                }
                break;
            default:
                ((ProgressBar) target).setProgress(((MediaRecorder) source).getMaxAmplitude());
                ((Handler) handler).postDelayed(this, 30L);
                break;
        }
    }
}
