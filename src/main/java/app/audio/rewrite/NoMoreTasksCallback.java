package app.audio.rewrite;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.plans.Interactions.QuestionInteraction;
import com.garrato.af_pub.plans.PlanDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.support.v4.media.session.i;

import app.audio.queue.AudioTask;
import app.core3.Logger;
import app.dialog.ConfirmAction;
import app.playback.PlaybackControlReceiver;
import app.voice.VoicePlayer;

/**
 * The scripts player of a live session: it draws rounds of scripts from the plan's blocks,
 * optionally has them rewritten, turns them into speech and keeps the voice player fed. Audience
 * interactions and time reports are spoken in between. Named after its main callback: when the
 * voice player runs out of tasks, the next round is prepared.
 */
public final class NoMoreTasksCallback {
    /** Spoken time reports; %s is replaced by the time by prepare. */
    public static final String[] TIME_REPORTS = {"现在是北京时间%s"};
    /** Credits a day that lines with the audience's name may cost. */
    public static final int DAILY_NAMED_LIMIT = 200;

    /** Audio ready to be handed to the voice player, in order. */
    public static final class AudioQueue {
        public final ArrayDeque<AudioTask> tasks = new ArrayDeque<>();

        public void enqueue(AudioTask task) {
            tasks.add(task);
        }
    }

    public final Context context;
    public final CoreService service;
    public final PlanDetails details;
    public final ScriptsLoader scriptsLoader;
    public final VoicePlayer speechPlayer;
    public final AudioScriptHelper audioLoader;
    public final PlaybackControlReceiver receiver;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final AudioQueue audioQueue = new AudioQueue();
    public final ArrayList queuedItems = new ArrayList();
    public final float rewriteRatio;
    public final List enterScripts, enterNamedScripts, giftScripts, giftNamedScripts, likeScripts, likeNamedScripts;
    public final boolean userNameEnabled = true;
    public final int userNameLimit = DAILY_NAMED_LIMIT;

    public boolean active;
    public boolean running = true;
    public boolean completed;
    public boolean rewriting;
    public int pendingDownloads;
    public long productChangedAt;
    public long lastResetNanos;
    public int currentIndex;
    public int totalUsed;
    public int userNameCount;
    /** The scripts of the current round. */
    public ProductItem[] round = new ProductItem[0];

    public NoMoreTasksCallback(Context context, PlanDetails details, ScriptsLoader scriptsLoader, CoreService service) {
        this.context = context;
        this.details = details;
        this.scriptsLoader = scriptsLoader;
        this.service = service;
        this.rewriteRatio = details.getScriptsInfo().getRewriteRatio();
        this.audioLoader = new AudioScriptHelper(context, details.getVoiceId());
        this.speechPlayer = new VoicePlayer(context, details.getSecondaryVoice(), new ConfirmAction(0, this));
        this.receiver = new PlaybackControlReceiver(8, this);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(i.ACTION_VOCAL_VOLUME));
        PlanInteractionInfo info = details.getInteractionInfo();
        enterScripts = listOf(info.getWelcomeInteraction().getWithoutAudienceNameWelcomeScripts());
        enterNamedScripts = listOf(info.getWelcomeInteraction().getWithAudienceNameWelcomeScripts());
        giftScripts = listOf(info.getThankfulInteraction().getWithoutAudienceNameGiftScripts());
        giftNamedScripts = listOf(info.getThankfulInteraction().getWithAudienceNameGiftScripts());
        likeScripts = listOf(info.getThankfulInteraction().getWithoutAudienceNameLikeScripts());
        likeNamedScripts = listOf(info.getThankfulInteraction().getWithAudienceNameLikeScripts());
        userNameCount = context.getSharedPreferences("daily_interaction_usage", 0)
                .getString("last_date", "").equals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()))
                ? context.getSharedPreferences("daily_interaction_usage", 0).getInt("total_usage", 0) : 0;
    }

    private static List listOf(String[] scripts) {
        return scripts == null ? new ArrayList() : new ArrayList(Arrays.asList(scripts));
    }

    /** Fills a time report template with the current time. */
    public static ProductItem prepare(ProductItem item) {
        String time = new SimpleDateFormat("H点m分", Locale.CHINA).format(new Date());
        return new ProductItem(String.format(item.text, time), item.type, item.builtIn);
    }

    /** The question as it should be spoken, with the plan's word replacements applied. */
    public String resolveName(String question) {
        QuestionInteraction.ManyToOneStringPair[] pairs = details.getInteractionInfo().getQuestionInteraction().getWordReplacements();
        String result = question;
        if (pairs != null) {
            for (QuestionInteraction.ManyToOneStringPair pair : pairs) {
                for (String word : pair.many) {
                    if (word != null && !word.isEmpty()) {
                        result = result.replace(word, pair.one == null ? "" : pair.one);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Starts the next round once the voice player has nothing left and no round is still being
     * prepared.
     */
    public void scheduleNext() {
        if (!running || !active || speechPlayer.muted || pendingDownloads > 0 || rewriting || !audioQueue.tasks.isEmpty()) {
            return;
        }
        round = scriptsLoader.buildScripts();
        // The product this round describes (or none) goes on to the service's promotion.
        if (service != null) {
            service.updatePromotion(scriptsLoader.descBlock == null ? null : scriptsLoader.descBlock.productInfo);
        }
        if (round.length == 0) {
            completed = true;
            return;
        }
        Logger.verbose("ScriptsPlayer", "New scripts round of " + round.length);
        currentIndex = 0;
        long now = System.currentTimeMillis();
        if (rewriteRatio > 0) {
            // Each rewrite result prepares its script in turn (RewriteFinishTask).
            rewriting = true;
            executor.execute(new AudioScriptTask(this, round.clone(), now, 1));
        } else {
            for (int index = 0; index < round.length; index++) {
                prepareFrom(index);
            }
        }
    }

    public void setScript(int index, ProductItem script) {
        if (index >= 0 && index < round.length) {
            round[index] = script;
        }
    }

    /** Turns the script at index into speech in the background and moves on past it. */
    public void prepareFrom(int index) {
        if (index < 0 || index >= round.length) {
            return;
        }
        currentIndex = index + 1;
        pendingDownloads++;
        executor.execute(new AudioScriptTask(this, new ProductItem[]{round[index]}, System.currentTimeMillis(), 0));
    }

    /** Speaks the lines after the current audio, before the rest of the round. */
    public void enqueue(ProductItem[] items) {
        if (!running) {
            return;
        }
        queuedItems.addAll(Arrays.asList(items));
        pendingDownloads++;
        executor.execute(new AudioScriptTask(this, items, System.currentTimeMillis(), 0));
    }

    /** An answer to the audience, spoken as soon as possible. */
    public void playSegments(ProductItem[] items) {
        enqueue(items);
    }

    /** Hands every ready audio to the voice player. */
    public void playNext() {
        while (!audioQueue.tasks.isEmpty()) {
            speechPlayer.playTask(audioQueue.tasks.poll());
        }
        if (!speechPlayer.hasUpcomingTask()) {
            scheduleNext();
        }
    }

    public void stop() {
        running = false;
        active = false;
        handler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
        audioQueue.tasks.clear();
        queuedItems.clear();
        speechPlayer.release();
    }
}
