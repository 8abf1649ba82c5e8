/*
 * Runs one of several deferred actions, chosen by a kind code and applied to a target object with
 * an int argument, so the work can be posted as a Runnable and run later. The run method switches
 * on kind, casts target to the type that kind expects, and acts on it. Kinds 2, 3, 4 and 6 are
 * handled and any other kind does nothing. The caller must pair each kind with a target of the
 * matching type, or the cast in run throws ClassCastException. Kind 6 carries the most logic: it
 * applies a streaming state update to the service, its overlay and its players.
 */
package app.task;


import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.activity.SettingsActivity;
import com.garrato.af_pub.core.CoreService;


import java.util.ArrayList;
import java.util.Collections;

import androidx.media3.exoplayer.ExoPlayer;

import app.ui.ConfirmDeleteListener;
import app.ui.DelaySeekBarListener;
import app.control.FloatingWindow;
import app.control.TimedEntryAdapter;
import app.core.EntryComparator;
import app.core3.AppUtils;
import app.core3.Logger;
import app.core2.CallbackDispatcher;
import app.voice.DocumentPlaylist;
import app.voice.MusicPlayer;
import app.audio.rewrite.NoMoreTasksCallback;
import app.audio.rewrite.ScriptsBlock;
import app.shared.ScriptPolishCallback;
import app.text.StringJoiner;

/**
 * All three fields are final and set once in the constructor, so a task always does the same thing
 * each time it runs.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int arg;

    // case 2: AiAfterSaleScriptsActivity
    // case 3: DelaySeekBarListener
    // case 4: CallbackDispatcher
    // case 6: CoreService

    public DispatchTask(Object target, int arg, int kind) {
        // The constructor takes (target, arg, kind), which is not the order the fields are
        // declared in, so check the argument order at each call.
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            // Kind 2 only opens the dialog; arg and the code 2 are handed on to
            // ConfirmDeleteListener, which handles the user's choice.
            case 2: // AiAfterSaleScriptsActivity item keep confirmation
                AiAfterSaleScriptsActivity activity = (AiAfterSaleScriptsActivity) target;
                AppUtils.showConfirmDialog(
                        activity, "提示", "确定保留吗？", "确定", "删除",
                        null, new ConfirmDeleteListener(activity, arg, 2));
                return;

            case 3:
                // The seek bar listener is used only to reach its activity. arg becomes the blocks
                // interval, and that is set before savePlan is called on the activity's plan.
                OverviewScriptsActivity overviewActivity = ((DelaySeekBarListener) target).activity;
                overviewActivity.scriptsInfo.setBlocksInterval(arg);
                overviewActivity.planManager.savePlan(overviewActivity.plan);
                return;

            case 4: // CallbackDispatcher upload failure
                CallbackDispatcher dispatcher = (CallbackDispatcher) target;
                // arg is appended as a plain number, so an arg of 500 gives a message ending in
                // "：500". The duration 1 is Toast.LENGTH_LONG, and payload must be a
                // SettingsActivity.
                String msg = "日志文件上传失败：" + arg;
                Toast.makeText((SettingsActivity) dispatcher.payload, msg, 1).show();
                return;

            case 6: { // CoreService streaming state update
                CoreService service = (CoreService) target;
                int newState = arg;
                // While paused or stopping, the update is dropped before serviceState changes, so
                // a later update with the same state still counts as new.
                if (service.paused) {
                    Logger.warn("CoreService",
                            "THIS SHOULD BE RARE: Received streaming state update while logging in: " +
                                    StringJoiner.stateName(newState));
                    return;
                }
                if (service.stopping) {
                    Logger.warn("CoreService",
                            "THIS SHOULD BE RARE: Received streaming state update durating cleaning up: " +
                                    StringJoiner.stateName(newState));
                    return;
                }

                // State 3 leaves serviceState alone and only records an error. Setting
                // promotionActive makes the next non-3 update call updateOverlayState(2) and then
                // clear the flag.
                if (newState == 3) {
                    Logger.debug("CoreService", "Streaming state error.");
                    FloatingWindow overlay = service.overlayController;
                    if (overlay != null) {
                        ScriptPolishCallback errors = overlay.errorRecords;
                        String message = "开/关播检测异常，无法准确捕获直播状态！";
                        // The same message goes into both lists, but only items is re-sorted,
                        // and only when an adapter exists to show it.
                        ScriptPolishCallback.addEntry(2, message, (ArrayList) errors.items);
                        ScriptPolishCallback.addEntry(2, message, (ArrayList) errors.pendingItems);
                        if (((TimedEntryAdapter) errors.adapter) != null) {
                            Collections.sort((ArrayList) errors.items, new EntryComparator(5));
                            ((TimedEntryAdapter) errors.adapter).notifyDataSetChanged();
                        }
                        // The badge is refreshed after both lists have the new entry, whether or
                        // not an adapter exists.
                        overlay.updateBadge();
                    }
                    service.promotionActive = true;
                } else {
                    if (service.promotionActive) {
                        service.updateOverlayState(2);
                        service.promotionActive = false;
                    }
                    // Unlike the state 3 branch, this branch does not check overlayController for
                    // null, so it must be set by the time a non-3 state arrives.
                    FloatingWindow overlay = service.overlayController;
                    // Any state other than 1 shows the off-air text here, for example 0 or 2.
                    overlay.setStatusText(service.getString(
                            newState == 1 ? R.string.state_on_air : R.string.state_off_air));
                    // The status text is set on every update. The heavier steps below run only
                    // when the state changes, or when restartPending asks for them again.
                    if (newState != service.serviceState) {
                        service.serviceState = newState;
                        service.currentPlayer.updateStreamingState(newState);
                        if (newState == 1) {
                            Logger.debug("CoreService", "Streaming started.");
                            DocumentPlaylist music = service.playerHolder;
                            if (music != null) {
                                Uri[] tracks = music.uris;
                                // A null or empty track list logs an error and skips playback, and
                                // the other start steps still run.
                                if (tracks == null || tracks.length <= 0) {
                                    Logger.error("MusicPlayer", "No music to play.");
                                } else {
                                    music.playNext();
                                }
                            }
                            MusicPlayer beat = service.heartbeatTimer;
                            if (beat != null) {
                                ExoPlayer engine = beat.player;
                                // The player is started only if it is idle. Removing updateTask
                                // before reposting it keeps just one pending 15000 ms post of it
                                // from this path.
                                if (!engine.isPlaying()) {
                                    engine.setPlayWhenReady(true);
                                }
                                Handler h = beat.handler;
                                Runnable r = beat.updateTask;
                                h.removeCallbacks(r);
                                h.postDelayed(r, 15000);
                            }
                            NoMoreTasksCallback voice = service.voicePlayer;
                            if (voice != null) {
                                voice.active = true;
                                // A block whose items array is null counts as size 0. scheduleNext
                                // is called only if at least one block has scripts, while active
                                // is set to true either way.
                                boolean any = false;
                                for (Object item : voice.scriptsLoader.blocks) {
                                    Object[] blockScripts = ((ScriptsBlock) item).items;
                                    int blockSize = blockScripts == null ? 0 : blockScripts.length;
                                    if (blockSize > 0) {
                                        any = true;
                                        break;
                                    }
                                }
                                if (any) {
                                    voice.scheduleNext();
                                }
                            }
                            service.workerHandler.sendEmptyMessage(9);
                            service.startScheduling();
                        } else {
                            Logger.debug("CoreService", "Streaming ended.");
                            service.resetSessionState();
                            service.scheduleHeartbeat();
                        }
                        // Every real state change clears restartPending, so a pending restart is
                        // not run again on the next repeated state.
                        service.restartPending = false;
                    } else if (service.restartPending) {
                        service.currentPlayer.updateStreamingState(newState);
                        if (newState == 1) {
                            service.startScheduling();
                        }
                        service.restartPending = false;
                    }
                }
                return;
            }

        }
    }
}
