package app.interaction;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garrato.af_pub.plans.Interactions.QuestionInteraction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ui.ConfirmClickListener;
import app.ui.LaunchTask;

/**
 * Answers audience questions from a plan's preset Q&A: the question vectors load in the
 * background at construction, and every answer (or null) is handed to the main thread, where
 * LaunchTask mode 1 caches it and passes it on.
 */
public final class InteractionHandler {
    public final Context context;
    public final String planId;
    public final HashMap answerCache = new HashMap();
    public final AtomicBoolean loaded = new AtomicBoolean(false);
    public final AtomicBoolean running = new AtomicBoolean(true);
    public final ArrayList pendingTasks = new ArrayList();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile QAVector[] pairs;
    public ExecutorService executor;
    public Object callback;

    public InteractionHandler(Context context, String planId, QuestionInteraction.QAPair[] qaPairs) {
        this.context = context;
        this.planId = planId;
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new app.live.task.TaskRunnable(this, 15, qaPairs != null ? qaPairs : new QuestionInteraction.QAPair[0]));
    }

    /** cache keeps the answer for the exact question text, so the next asking skips the search. */
    public void deliverAnswer(ConfirmClickListener listener, String question, String answer, boolean cache) {
        if (running.get()) {
            mainHandler.post(new LaunchTask(this, cache, question, answer, listener, 1));
        }
    }
}
