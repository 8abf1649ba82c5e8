/*
 * Runs one service operation chosen by an action code. Codes 0, 1, 3 and 4 delegate to switching
 * or scheduling methods on the service, and any other code except 2 schedules a delayed comment.
 * Code 2 performs the full shutdown: handlers, threads, executors, receivers and every player are
 * released, session flags reset, the overlay removed, a plan-stopped broadcast sent and the
 * service stopped.
 */
package app.live.task;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.garrato.af_pub.core.CoreService;

import app.control.FloatingWindow;
import app.audio.rewrite.NoMoreTasksCallback;
import app.audio.rewrite.ScriptsBlock;
import app.audio.rewrite.ScriptsLoader;
import app.voice.DocumentPlaylist;
import app.voice.MusicPlayer;
import app.voice.VoicePlayer;
import app.core3.Logger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import androidx.media3.exoplayer.ExoPlayer;

import app.interaction.ExecutorHolder;
import app.interaction.InteractionHandler;

public final class ServiceActionTask implements Runnable {
    public final int action;
    public final CoreService service;

    public ServiceActionTask(CoreService coreService, int i) {
        this.action = i;
        this.service = coreService;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                String[] strArr = CoreService.chatMessages;
                this.service.switchPlayer();
                return;
            case 1:
                String[] strArr2 = CoreService.chatMessages;
                this.service.scheduleProductTick();
                return;
            case 2:
                CoreService coreService = this.service;
                // A null token removes every pending callback and message, so no scheduled work
                // runs against the state being torn down below.
                coreService.mainHandler.removeCallbacksAndMessages(null);
                coreService.workerHandler = null;
                // interactionThread must be non-null here; the task does not check it.
                coreService.interactionThread.quit();
                coreService.interactionThread = null;
                coreService.sessionHelper = null;
                // Each component is released before its field is nulled; the same pattern repeats
                // for every component below.
                if (coreService.currentPlayer != null) {
                    coreService.currentPlayer.release();
                    coreService.currentPlayer = null;
                }
                coreService.currentView = null;
                coreService.pendingPlayer = null;
                ExecutorHolder executorHolder = coreService.scriptScheduler;
                if (executorHolder != null) {
                    // shutdown lets already queued scripts finish but accepts no new ones; it
                    // neither waits nor interrupts.
                    executorHolder.executor.shutdown();
                    coreService.scriptScheduler = null;
                }
                LocalBroadcastManager broadcastHelper = coreService.receiverRegistry;
                if (broadcastHelper != null) {
                    broadcastHelper.unregisterReceiver(coreService.eventReceiver);
                    coreService.receiverRegistry = null;
                }
                coreService.manualPromotionIds = null;
                coreService.pendingQuestions.clear();
                InteractionHandler interactionHandler = coreService.interactionHandler;
                if (interactionHandler != null) {
                    // The callback is detached and the running flag cleared before the executor
                    // shuts down, and queued tasks are discarded rather than run.
                    interactionHandler.callback = null;
                    interactionHandler.running.set(false);
                    interactionHandler.pendingTasks.clear();
                    ExecutorService executorService = interactionHandler.executor;
                    if (executorService != null) {
                        executorService.shutdown();
                        interactionHandler.executor = null;
                    }
                    coreService.interactionHandler = null;
                }
                DocumentPlaylist documentPlaylist = coreService.playerHolder;
                if (documentPlaylist != null) {
                    ExoPlayer playerEngine = documentPlaylist.player;
                    // Stops only when actually playing: state 3 is Player.STATE_READY,
                    // playWhenReady is set, and suppression reason 0 means none.
                    if (playerEngine != null && playerEngine.getPlaybackState() == 3 && playerEngine.getPlayWhenReady()) {
                        if (playerEngine.getPlaybackSuppressionReason() == 0) {
                            documentPlaylist.player.stop();
                        }
                    }
                    // The queue is cleared and the volume receiver unregistered whether or not
                    // playback was stopped.
                    documentPlaylist.queue.clear();
                    LocalBroadcastManager.getInstance(documentPlaylist.context).unregisterReceiver(documentPlaylist.volumeReceiver);
                    ExoPlayer playerEngine2 = documentPlaylist.player;
                    if (playerEngine2 != null) {
                        playerEngine2.release();
                        documentPlaylist.player = null;
                    }
                    coreService.playerHolder = null;
                }
                MusicPlayer musicPlayer = coreService.heartbeatTimer;
                if (musicPlayer != null) {
                    // Playback is paused and the update callback removed before stop and release,
                    // so no scheduled update touches a released player.
                    musicPlayer.player.setPlayWhenReady(false);
                    musicPlayer.handler.removeCallbacks(musicPlayer.updateTask);
                    ExoPlayer playerEngine3 = musicPlayer.player;
                    playerEngine3.stop();
                    playerEngine3.release();
                    musicPlayer.mediaSession.release();
                    // Audio focus is handed back last, after the media session is released.
                    musicPlayer.audioManager.abandonAudioFocusRequest(musicPlayer.focusRequest);
                    coreService.heartbeatTimer = null;
                }
                NoMoreTasksCallback callback = coreService.voicePlayer;
                if (callback != null) {
                    callback.stop();
                    LocalBroadcastManager.getInstance(callback.context).unregisterReceiver(callback.receiver);
                    ScriptsLoader scriptsLoader = callback.scriptsLoader;
                    ArrayList<ScriptsBlock> arrayList = scriptsLoader.blocks;
                    // Each script block is reset before the list is emptied.
                    for (ScriptsBlock scriptsBlock : arrayList) {
                        scriptsBlock.reset();
                    }
                    arrayList.clear();
                    scriptsLoader.descBlock = null;
                    // Both the wrapper and its main player are released; the secondary player may
                    // be absent and is checked first.
                    VoicePlayer voicePlayer = callback.speechPlayer;
                    voicePlayer.release();
                    voicePlayer.mainPlayer.release();
                    ExoPlayer secondaryPlayer = voicePlayer.secondaryPlayer;
                    if (secondaryPlayer != null) {
                        secondaryPlayer.release();
                        voicePlayer.secondaryPlayer = null;
                    }
                    coreService.voicePlayer = null;
                }
                // Flags return to their idle values so a later start begins from defaults.
                coreService.demonstrationMode = false;
                coreService.serving = false;
                coreService.paused = false;
                coreService.commentTexts = null;
                coreService.shuffledComments.clear();
                coreService.teleprompterMode = false;
                coreService.stopping = false;
                coreService.activityTracker = null;
                coreService.restartPending = false;
                FloatingWindow floatingWindow = coreService.overlayController;
                android.view.View view = floatingWindow.rootView;
                // WindowManager.removeView throws if the view is not attached, so removal happens
                // only when it has a parent; overlayController must be non-null here.
                if (view.getParent() != null) {
                    floatingWindow.windowManager.removeView(view);
                }
                coreService.overlayController = null;
                Intent intent = new Intent("com.garrato.af_pub.plan_stopped");
                // The plan id is read here because planDetails is set to null just after;
                // planDetails must still be non-null at this point.
                intent.putExtra("plan_id", coreService.planDetails.getId());
                intent.setPackage(coreService.getPackageName());
                coreService.sendBroadcast(intent);
                coreService.planDetails = null;
                // true also removes the foreground notification; stopSelf then ends the service.
                coreService.stopForeground(true);
                coreService.stopSelf();
                Logger.debug("CoreService", "Delayed clean-up done.");
                return;
            case 3:
                String[] strArr3 = CoreService.chatMessages;
                this.service.scheduleHeartbeat();
                return;
            case 4:
                CoreService coreService2 = this.service;
                // Reschedules the next promotion using the service's poll interval.
                coreService2.scheduleNextPromotion(coreService2.pollIntervalMs);
                return;
            // Any code other than 0 to 4, negatives included, lands here.
            default:
                CoreService coreService3 = this.service;
                coreService3.scheduleCommentDelayed(coreService3.sessionDurationMs);
                return;
        }
    }
}
