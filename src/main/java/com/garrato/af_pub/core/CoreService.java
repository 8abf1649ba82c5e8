/*
 * Runs one plan at a time as an Android foreground service. onStartCommand loads the plan, creates
 * the worker thread and the voice, music, interaction and overlay helpers, then calls setupPlayer
 * to build a platform interactor that switchPlayer embeds in the overlay. Timed work is queued as
 * numbered messages on workerHandler, whose looper runs on interactionThread, while mainHandler
 * posts on the main thread; the schedule methods queue only while the service is live or, for the
 * heartbeat, serving and not paused. Shared flags (serving, stopping, paused, serviceState) gate
 * each step. Voice credit use is reported and deducted from a balance kept in shared preferences.
 */
package com.garrato.af_pub.core;

import app.manager.ActivityTracker;
import app.plan.PlanManager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.p_2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.smtt.sdk.WebView;
import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.plans.Interactions.QuestionInteraction;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;

import app.playback.PlaybackControlReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import androidx.media3.exoplayer.ExoPlayer;

import app.live.task.PlanStatusStub;
import app.live.task.ServiceActionTask;

import app.control.FloatingWindow;

import org.json.JSONObject;

import app.kuaishou.DemonInteractor;
import app.kuaishou.DemonInteractor2;
import app.kuaishou.DouyinInteractor;
import app.kuaishou.DouyinXdInteractor;
import app.kuaishou.KuaishouInteractor;
import app.kuaishou.LiveRoomInteractor;
import app.kuaishou.XiaohongshuInteractor;

import app.voice.DocumentPlaylist;
import app.voice.MusicPlayer;

import app.session.LiveSessionDao;
import app.session.LiveSessionRecord;

import app.audio.rewrite.NoMoreTasksCallback;
import app.audio.rewrite.ProductDescriptor;
import app.audio.rewrite.ScriptsLoader;

import app.core3.AppUtils;
import app.core3.Logger;

import app.interaction.ExecutorHolder;
import app.interaction.InteractionHandler;

import interactor.BaseInteractor;

import app.credit.VoiceCreditReportTask;

import androidx.core.app.NotificationCompat;

/**
 * Silences lint's default-locale warning, which the String.format call in consumeVoiceCredit would
 * raise.
 */
@SuppressLint("DefaultLocale")
public class CoreService extends Service {
    private static final String TAG = "CoreService";

    /**
     * Created in onStartCommand from the plan's product description tags; startScheduling reads
     * its productTags, and promotion resets clear its active product.
     */
    public ExecutorHolder scriptScheduler;
    /**
     * Volatile, so a swap made in setupPlayer or switchPlayer is visible to reads on any thread.
     */
    public volatile BaseInteractor currentPlayer;

    /**
     * Content view of currentPlayer as embedded in the overlay's top region by switchPlayer.
     */
    public View currentView;
    public FloatingWindow overlayController;
    public LocalBroadcastManager receiverRegistry;
    public NoMoreTasksCallback voicePlayer;
    public ActivityTracker activityTracker;
    public DocumentPlaylist playerHolder;
    public InteractionHandler interactionHandler;
    public MusicPlayer heartbeatTimer;
    public LiveSessionDao sessionHelper;

    /**
     * Reset in onStartCommand to 10000 for two platform IDs and 30000 for all others.
     */
    public int pollIntervalMs = 30000;
    /**
     * Returned by onBind to every client.
     */
    public final PlanStatusStub binder = new PlanStatusStub(this);
    /**
     * Filled at start with the questions of every QA pair that has no answer text.
     */
    public final ArrayList<String> pendingQuestions = new ArrayList<>();

    public PlanDetails planDetails;
    public boolean demonstrationMode = false;

    public String[] commentTexts;
    public final ArrayList<String> shuffledComments = new ArrayList<>();

    /**
     * Built by setupPlayer and consumed by switchPlayer, which moves it into currentPlayer and
     * nulls it; switchPlayer needs it non-null.
     */
    public BaseInteractor pendingPlayer;

    public boolean serving;
    /**
     * Starts at 2; isLive requires 1, and handleStop and setupPlayer skip their reset work when it
     * is 2.
     */
    public int serviceState = 2;
    public boolean promotionActive = false;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built in onStartCommand on interactionThread's looper. Work is queued on it by integer code,
     * and each schedule method removes its code before re-sending, so at most one message of that
     * kind is pending.
     */
    public android.support.v4.media.session.i workerHandler;
    public HandlerThread interactionThread;

    public ProductDescriptor promotionInfo;
    /**
     * Non-null only when manual promotion mode is on at start; while set, product changes do not
     * schedule a promotion tick.
     */
    public int[] manualPromotionIds;

    /**
     * Fallback pool for sendRandomComments when the plan has no room messages; four of the five
     * are picked per call.
     */
    public static final String[] chatMessages = {"新朋友欢迎围观！关注收藏更方便，再点个赞，主播带你发现超值直播优惠哦！",
            "点赞加关注，老铁不迷路！有疑问尽管问，限时折扣火热进行中，错过难再遇！",
            "直播优惠难得！新伙伴先关注收藏，再随时留言提问，促销时间有限，抓紧把握！",
            "欢迎新观众加入！点赞关注收藏不漏新消息；想看细节或比价，弹幕提问，优惠正进行！",
            "限时促销中！先关注收藏再慢慢挑，留言提问享回复，多重优惠已开启，机会别错过！"};

    /**
     * Volatile; consumeVoiceCredit treats null as "no open session row" and reports credits on a
     * background thread instead.
     */
    public volatile LiveSessionRecord webSession;
    public boolean stopping = false;
    public boolean teleprompterMode = false;
    /**
     * Stays -1 until startScheduling records the wall-clock start.
     */
    public long lastStartTime = -1L;
    public volatile boolean paused = false;
    public boolean restartPending = false;
    public long lastPromoTime = -1L;
    public long lastCommentTime = -1L;
    /**
     * Overwritten at start with the plan's message send interval in seconds times 1000; the
     * default is 180000 ms, three minutes.
     */
    public long sessionDurationMs = 180000L;
    /**
     * -1 until onStartCommand reads the stored balance; consumeVoiceCredit only reports outside a
     * session when this is zero or more.
     */
    public int remainingCredits = -1;

    /**
     * Registered with the local broadcast manager in onStartCommand for six actions.
     */
    public final PlaybackControlReceiver eventReceiver = new PlaybackControlReceiver(3, this);

    /**
     * Walks the view tree depth first. Each WebView gets the cleanup script run through p_2.d;
     * other ViewGroups are recursed into, and plain views are ignored. Because the WebView test
     * comes first, a WebView's own children are never visited.
     */
    public static void cleanupViewTree(View rootView) {
        if (rootView == null) {
            return;
        }
        if (rootView instanceof WebView) {
            JSONObject result = p_2.d(
                (WebView) rootView, "AndroidElementAPI.cleanup()");
            if (result != null) {
                result.optBoolean("success");
            }
        } else if (rootView instanceof ViewGroup) {
            ViewGroup rootGroup = (ViewGroup) rootView;
            for (int i = 0; i < rootGroup.getChildCount(); i++) {
                View rv = rootGroup.getChildAt(i);
                cleanupViewTree(rv);
            }
        }
    }

    /**
     * Clears the overlay's error item for the given code; does nothing before the overlay exists,
     * so it is safe to call early in startup.
     */
    public final void updateOverlayState(int statusCode) {
        FloatingWindow floatingWindow = overlayController;
        if (floatingWindow != null) {
            floatingWindow.removeErrorItem(statusCode);
        }
    }

    /**
     * Ignored once stopping is set, so a delayed reload cannot install a new interactor during
     * shutdown.
     */
    public final void switchPlayer() {
        if (stopping) {
            return;
        }
        currentPlayer = pendingPlayer;
        pendingPlayer = null;
        // pendingPlayer must have been set by setupPlayer; a null here throws.
        currentView = currentPlayer.getContentView();
        View rootView = currentView;
        if (rootView != null) {
            FloatingWindow floatingWindow = overlayController;
            View oldContent = floatingWindow.embeddedView;
            ViewGroup container = floatingWindow.topRegion;
            // The previous content is removed first so the region holds only one embedded view;
            // adding a view that still has a parent would throw.
            if (oldContent != null) {
                container.removeView(oldContent);
            }
            container.addView(rootView);
            floatingWindow.embeddedView = rootView;
            floatingWindow.applySize(floatingWindow.displaySize);
        }
        overlayController.setStatusText(getString(R.string.plan_status_initializing));
        // Worker message 1 is queued only after the new interactor is embedded and the status text
        // is set.
        workerHandler.obtainMessage(1).sendToTarget();
    }

    /**
     * Deals the plan's comment texts like a shuffled deck: when the deck is empty it is refilled
     * from commentTexts and shuffled, then the head is taken. With three texts, three calls return
     * each once in random order and the fourth call reshuffles. Returns null when the plan has no
     * texts.
     */
    public final String nextComment() {
        if (commentTexts != null && commentTexts.length > 0) {
            if (shuffledComments.isEmpty()) {
                for (String comment : commentTexts) {
                    shuffledComments.add(comment);
                }
                Collections.shuffle(shuffledComments);
            }
            return shuffledComments.remove(0);
        }
        return null;
    }

    public final void handleStop() {
        Logger.debug(TAG, "Start handling stop.");
        // Set first so onStartCommand and switchPlayer ignore work that arrives during shutdown.
        stopping = true;
        // resetSessionState already clears both handlers, so the else branch only has to clear
        // them itself when no session reset runs.
        if (serviceState != 2) {
            resetSessionState();
            serviceState = 2;
        } else {
            mainHandler.removeCallbacksAndMessages(null);
            workerHandler.removeCallbacksAndMessages(null);
        }
        // Message 14 is sent after the queues are cleared so the clearing cannot drop it.
        workerHandler.sendEmptyMessage(14);
        overlayController.destroy();
    }

    /**
     * Queues worker message 13 carrying name and message joined by "::"; a null message becomes
     * empty, so ("user1", null) sends "user1::". Does nothing before the worker exists.
     */
    public final void sendChatMessage(String name, String message) {
        if (workerHandler != null) {
            workerHandler
                .obtainMessage(13, name + "::" + (message == null ? "" : message))
                .sendToTarget();
        }
    }

    public final void resetSessionState() {
        mainHandler.removeCallbacksAndMessages(null);
        workerHandler.removeCallbacksAndMessages(null);
        // Message 10 is queued after both queues are cleared so it survives the clear.
        workerHandler.sendEmptyMessage(10);
        DocumentPlaylist playlist = playerHolder;
        if (playlist != null) {
            ExoPlayer engine = playlist.player;
            // Stops the music only when the player is ready (state 3) and set to play, and
            // releases it only when playback is not suppressed (reason 0); the queue is cleared
            // whether or not it was playing.
            if (engine != null && engine.getPlaybackState() == 3 && engine.getPlayWhenReady()) {
                engine.stop();
                if (engine.getPlaybackSuppressionReason() == 0) {
                    playlist.player.release();
                }
            }
            playlist.queue.clear();
        }
        MusicPlayer musicPlayer = heartbeatTimer;
        if (musicPlayer != null) {
            musicPlayer.player.setPlayWhenReady(false);
            musicPlayer.handler.removeCallbacks(musicPlayer.updateTask);
        }
        // voicePlayer is null when the plan has no voice ID.
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
        overlayController.updateSpeechStatus(null, false);
        promotionInfo = null;
        scriptScheduler.setActiveProduct(null);
        promotionActive = false;
        // Clears overlay error items 1 and 2, the same pair setupPlayer clears on a reload.
        updateOverlayState(1);
        updateOverlayState(2);
    }

    /**
     * True only with serviceState 1 and not paused; every schedule method but the heartbeat checks
     * this.
     */
    public final boolean isLive() {
        return serviceState == 1 && !paused;
    }

    /**
     * With allPlay true the current interactor is released, promotion state is reset unless
     * serviceState is 2, restartPending is set, and switching is deferred 5 seconds on the main
     * thread while the overlay shows the countdown. With false the new interactor is switched in
     * at once.
     */
    public final void setupPlayer(boolean allPlay) {
        if (allPlay) {
            currentPlayer.release();
            if (serviceState != 2) {
                scriptScheduler.setActiveProduct(null);
                promotionActive = false;
                updateOverlayState(1);
                updateOverlayState(2);
            }
            restartPending = true;
        }
        // currentPlayer is null from here until switchPlayer runs, so readers must allow for null
        // in between.
        currentPlayer = null;
        String platform;
        if (demonstrationMode) {
            pendingPlayer = new DemonInteractor2(getApplicationContext(), planDetails);
            pendingPlayer = new DemonInteractor(getApplicationContext(), planDetails);
        } else {
            Context context = getApplicationContext();
            platform = planDetails.getPlatformID();
            BaseInteractor suitablePlayer = null;
            // The plan's platform ID picks the interactor and its mode argument; an unrecognised
            // ID falls back to DemonInteractor2.
            if ("kuaishou".equals(platform)) {
                suitablePlayer = new KuaishouInteractor(context);
            } else if ("kuaishoutuangou".equals(platform)) {
                suitablePlayer = new LiveRoomInteractor(context, 0);
            } else if ("douyin".equals(platform)) {
                suitablePlayer = new DouyinXdInteractor(context);
                ((DouyinXdInteractor)suitablePlayer).productList = null;
            } else if ("douyintuangou".equals(platform)) {
                suitablePlayer = new DouyinInteractor(context);
            } else if ("weixin".equals(platform)) {
                LiveRoomInteractor lri = new LiveRoomInteractor(context, 1);
                lri.mIsZhiBoing = false;
                suitablePlayer = lri;
            } else if ("xiaohongshu".equals(platform)) {
                XiaohongshuInteractor xhsInteractor = new XiaohongshuInteractor(context, 1);
                xhsInteractor.products = null;
                xhsInteractor.streaming = false;
                suitablePlayer = xhsInteractor;
            } else if ("xiaohongshutuangou".equals(platform)) {
                XiaohongshuInteractor xhsInteractor = new XiaohongshuInteractor(context, 0);
                xhsInteractor.products = null;
                xhsInteractor.streaming = false;
                suitablePlayer = xhsInteractor;
            } else {
                suitablePlayer = new DemonInteractor2(context);
            }

            pendingPlayer = suitablePlayer;
        }
        if (allPlay) {
            // ServiceActionTask with code 0 runs on the main thread after 5000 ms, matching the 5
            // shown in the status text.
            mainHandler.postDelayed(new ServiceActionTask(this, 0),
                5000);
            overlayController.setStatusText(getString(R.string.plan_status_reloading_timeout,
                5));
        } else {
            switchPlayer();
        }
    }

    /**
     * Ignored in teleprompter mode. A changed product is recorded and, unless manual promotion IDs
     * are set, a promotion tick is queued 10 s later; the overlay's speech status is updated even
     * when the product is unchanged, with null when there is none.
     */
    public final void updatePromotion(ProductDescriptor productInfo) {
        if (teleprompterMode) {
            return;
        }

        if (!Objects.equals(productInfo, promotionInfo)) {
            Logger.debug(TAG, "New Script player promotionInfo: " + productInfo + ".");
            promotionInfo = productInfo;
            if (manualPromotionIds == null && productInfo != null) {
                scheduleNextPromotion(10000);
            }
        }
        overlayController.updateSpeechStatus(productInfo == null ? null : productInfo.productName, true);
    }

    /**
     * Teleprompter counterpart of updatePromotion: same change handling, but only in teleprompter
     * mode and without touching the overlay.
     */
    public final void updateTeleprompterPromotion(ProductDescriptor productInfo) {
        if (!teleprompterMode) {
            return;
        }

        if (!Objects.equals(productInfo, promotionInfo)) {
            Logger.debug(TAG, "New Teleprompter promotionInfo: " + productInfo + ".");
            promotionInfo = productInfo;
            if (manualPromotionIds == null && productInfo != null) {
                scheduleNextPromotion(10000);
            }
        }
    }

    /**
     * Worker message 3 is queued only when product tags exist. The comment, product and promotion
     * schedulers each queue only while live, so calling this when not live only records the start
     * time.
     */
    public final void startScheduling() {
        String[] urls = scriptScheduler.productTags;
        if (urls != null && urls.length > 0) {
            workerHandler.sendEmptyMessage(3);
        }
        scheduleCommentDelayed(5000);
        scheduleProductTick();
        scheduleNextPromotion(10000);
        lastStartTime = System.currentTimeMillis();
    }

    public final void scheduleProductTick() {
        workerHandler.removeMessages(5);
        if (isLive()) {
            long delay;
            // Five platform IDs tick every 1000 ms; all others every 3000 ms.
            if (planDetails.getPlatformID().equals("douyin")
                || planDetails.getPlatformID().equals("kuaishoutuangou")
                || planDetails.getPlatformID().equals("xiaohongshutuangou")
                || planDetails.getPlatformID().equals("xiaohongshu")
                || planDetails.getPlatformID().equals("weixin")) {
                delay = 1000;
            } else {
                delay = 3000;
            }
            workerHandler.sendEmptyMessageDelayed(5, delay);
        }
    }

    public final void scheduleNextPromotion(int delay) {
        workerHandler.removeMessages(4);
        if (isLive()) {
            workerHandler.sendEmptyMessageDelayed(4, (long) delay);
        }
    }

    /**
     * The comment text rides in the message's obj. When nextComment returns null nothing is
     * queued, and the comment schedule stops until it is started again.
     */
    public final void scheduleCommentDelayed(long delay) {
        workerHandler.removeMessages(6);
        if (isLive()) {
            String comment = nextComment();
            if (comment != null) {
                Message msg = workerHandler.obtainMessage(6, comment);
                workerHandler.sendMessageDelayed(msg, delay);
            }
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "Service destroyed");
    }

    /**
     * Returns START_STICKY from every branch. A sticky restart delivers a null intent, which is
     * answered with stopSelf; a second start while serving, or a stop while not serving, is only
     * logged, the latter also stopping the service.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (stopping) {
            Logger.warn(TAG, "THIS SHOULD BE RARE: onStartCommand received when stop-cleaning...");
        } else {
            if (intent == null) {
                Logger.warn(TAG, "Start with no intent, supposed to be a restart after crash, quit.");
                stopSelf();
            } else {
                if ("ACTION_STOP".equals(intent.getAction())) {
                    if (serving) {
                        handleStop();
                    } else {
                        Logger.warn(TAG, "THIS SHOULD BE RARE: stop action received while is NOT serving...");
                        stopSelf();
                    }
                } else if (!serving) {
                    String planId = intent.getStringExtra("plan_id");
                    if (planId == null) {
                        Logger.debug(TAG, "Service started with no plan id, quiting...");
                        stopSelf();
                    } else {
                        serving = true;

                        PlanDetails details = PlanManager.getInstance(this).getPlan(planId);
                        Logger.debug(TAG, "Service started, plan info: " + details.getDisplayName() + ", " + details.getPlatformKey());

                        planDetails = details;
                        // The account's credit figure as the launch check fetched it: credits spent while no
                        // session row is open are then reported on the newest row.
                        remainingCredits = getSharedPreferences("account_info", Context.MODE_PRIVATE).getInt("voice_credit_balance", 0);
                        demonstrationMode = intent.getBooleanExtra("***demonstration***", false);
                        sessionHelper = new LiveSessionDao(this);
                        // The worker thread and its handler must exist before setupPlayer, because
                        // switchPlayer sends message 1 to it.
                        interactionThread = new HandlerThread("WebViewInteractionThread");
                        interactionThread.start();
                        workerHandler = new android.support.v4.media.session.i(this, interactionThread.getLooper(), 3);
                        SharedPreferences appPreference = getSharedPreferences("common_settings", Context.MODE_PRIVATE);
                        // Manual promotion IDs are parsed from the stored rule only when the
                        // manual mode setting is on; otherwise manualPromotionIds stays null.
                        if (appPreference.getBoolean("if_manual_promotion_mode", false)) {
                            String input = AppUtils.getPromotionRule(this);
                            manualPromotionIds = AppUtils.parseNumberRanges(input);
                        }

                        receiverRegistry = LocalBroadcastManager.getInstance(this);

                        IntentFilter filter = new IntentFilter("mute_scripts_player");
                        filter.addAction("promotion_mode_changed");
                        filter.addAction("send_batch_comments");
                        filter.addAction("intro_products_changed");
                        filter.addAction("reload_interactor");
                        filter.addAction("report_time");

                        receiverRegistry.registerReceiver(eventReceiver, filter);

                        PlanScriptsInfo scriptsInfo = details.getScriptsInfo();
                        ScriptsLoader scriptsLoader = new ScriptsLoader(scriptsInfo);
                        String platform = details.getPlatformID();
                        // Two platform IDs poll every 10000 ms, all others every 30000 ms.
                        pollIntervalMs = !"douyin".equals(platform) && !"douyintuangou".equals(platform) ? 30000 : 10000;
                        scriptScheduler = new ExecutorHolder(this, scriptsInfo.getProductDescriptionTags());
                        String voiceId = details.getVoiceId();
                        // Without a voice ID no voice player exists, and later the overlay is told
                        // speech is off.
                        if (TextUtils.isEmpty(voiceId)) {
                            voicePlayer = null;
                            Logger.warn(TAG, "No voice ID, no vocal scripts and interaction will be played.");
                        } else {
                            voicePlayer = new NoMoreTasksCallback(
                                getApplicationContext(), details, scriptsLoader, this);
                        }

                        PlanInteractionInfo interactionInfo = details.getInteractionInfo();
                        QuestionInteraction.QAPair[] qaPairs = interactionInfo.getQuestionInteraction().getQAPairs();
                        ArrayList<QuestionInteraction.QAPair> qaPairsWithAnswers = new ArrayList<>();

                        // QA pairs with a non-empty answer go to the interaction handler; every
                        // question of an unanswered pair is queued in pendingQuestions instead.
                        if (qaPairs != null) {
                            for (QuestionInteraction.QAPair qaPair : qaPairs) {
                                if (qaPair.answer != null && !qaPair.answer.isEmpty()) {
                                    qaPairsWithAnswers.add(qaPair);
                                } else {
                                    pendingQuestions.addAll(Arrays.asList(qaPair.questions));
                                }
                            }
                        }
                        interactionHandler = new InteractionHandler(
                            getApplicationContext(),
                            planId,
                            (QuestionInteraction.QAPair[]) AppUtils.listToArray(qaPairsWithAnswers));
                        Uri uri = interactionInfo.getBgMusicDir();
                        // The chosen background-music folder is a tree URI; it is converted to the
                        // URI of the tree's root document before the playlist is built.
                        if (uri != null) {
                            playerHolder = new DocumentPlaylist(getApplicationContext(),
                                new android.support.v4.media.session.p_2(this, 5,
                                DocumentsContract.buildDocumentUriUsingTree(
                                    uri,
                                    DocumentsContract.getTreeDocumentId(uri))));
                        }
                        heartbeatTimer = new MusicPlayer(getApplicationContext());
                        Context context = getApplicationContext();
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "music_channel");
                        notificationBuilder.setContentText("方案运行中");
                        // Ongoing and alerting only once.
                        notificationBuilder.setOngoing(true);
                        notificationBuilder.setSmallIcon(android.R.drawable.ic_menu_info_details);
                        notificationBuilder.setPriority(1);
                        notificationBuilder.setVisibility(1);
                        notificationBuilder.setOnlyAlertOnce(true);
                        // Promotes the service to the foreground under notification ID 1 on the
                        // "music_channel" channel.
                        startForeground(1, notificationBuilder.build());
                        commentTexts = interactionInfo.getRoomMessageInteraction().getMessages();
                        // The seconds value is multiplied by a long so the product cannot overflow
                        // int; 45 becomes 45000 ms.
                        sessionDurationMs = interactionInfo.getRoomMessageInteraction().getMessageSendInterval() * 1000L;
                        // The overlay must exist before setupPlayer, since switchPlayer embeds the
                        // interactor's view into it.
                        overlayController = new FloatingWindow(this, planId, this);
                        if (voicePlayer == null) {
                            overlayController.updateSpeechStatus(null, false);
                        }

                        setupPlayer(false);
                        overlayController.show2();
                        Intent activateIntent = new Intent("com.garrato.af_pub.plan_activated");
                        activateIntent.putExtra("plan_id", planId);
                        // setPackage limits the activation broadcast to receivers in this app.
                        activateIntent.setPackage(getPackageName());
                        sendBroadcast(activateIntent);
                        activityTracker = new ActivityTracker(this);
                    }
                } else {
                    Logger.warn(TAG, "THIS SHOULD BE RARE: start action received while is serving...");
                }
            }
        }
        return Service.START_STICKY;
    }

    /**
     * Unlike the other schedulers this checks serving, stopping and paused rather than isLive, so
     * it keeps running while serviceState is not 1.
     */
    public final void scheduleHeartbeat() {
        workerHandler.removeMessages(2);
        if (serving && !stopping && !paused) {
            workerHandler.sendEmptyMessageDelayed(2, 3000);
        }
    }

    /**
     * Queues four comments at once as worker message 7. With plan texts they come from
     * nextComment, so an empty texts array yields four nulls. Otherwise a shuffled copy of the
     * built-in pool gives four distinct entries.
     */
    public final void sendRandomComments() {
        if (!isLive()) {
            Logger.debug(TAG, "非直播状态，无法发送直播间文字消息");
            return;
        }

        String[] comments = new String[4];
        if (commentTexts != null) {
            for (int i = 0; i < 4; i++) {
                comments[i] = nextComment();
            }
        } else {
            List<String> pool = new ArrayList<>(Arrays.asList(chatMessages));
            Collections.shuffle(pool);
            for (int i = 0; i < 4; i++) {
                comments[i] = pool.remove(0);
            }
        }

        for (String comment : comments) {
            Message msg = workerHandler.obtainMessage(7, comment);
            workerHandler.sendMessage(msg);
        }
    }

    /**
     * During a session the amount goes to the worker as arg1 of message 12. Otherwise, if a
     * balance was read at start, a VoiceCreditReportTask on a new thread reports it, using
     * sessionHelper or a fresh DAO when none exists yet.
     */
    public final void consumeVoiceCredit(int amount) {
        if (stopping || workerHandler == null || webSession == null) {
            if (remainingCredits >= 0) {
                Logger.debug(TAG, "Voice credit update when session already ends.");
                LiveSessionDao helper = sessionHelper;
                if (helper == null) {
                    helper = new LiveSessionDao(this);
                }
                new Thread(new VoiceCreditReportTask(this,
                    helper, amount)).start();
            }
        } else {
            workerHandler.obtainMessage(12, amount, 0).sendToTarget();
        }

        // The stored balance is lowered in every case: 100 with an amount of 3 becomes 97. apply
        // writes it asynchronously.
        SharedPreferences prefs = getSharedPreferences("account_info", Context.MODE_PRIVATE);
        int old = prefs.getInt("voice_credit_balance", 0);
        old -= amount;
        SharedPreferences.Editor editor = getSharedPreferences("account_info", Context.MODE_PRIVATE).edit();
        editor.putInt("voice_credit_balance", old);
        editor.apply();
        Logger.verbose(TAG, String.format("%d voice credit consumed, balance: %d", amount, old));
    }

}
