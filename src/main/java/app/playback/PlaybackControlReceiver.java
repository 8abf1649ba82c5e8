/*
 * Sends each broadcast to one target, chosen by the type given at construction, and casts target
 * to the class that type expects: a StreamingTrialActivity, a CoreService, a FloatingWindow, a
 * HomeFragmentPlan, a DocumentPlaylist, or a NoMoreTasksCallback for any other type. The
 * CoreService branch then switches on the intent action to drive its speech player, promotion
 * scheduling, comment sending, player reload and time reports. The volume branches apply the new
 * level to the live player and also save it in the common_settings preferences. If type and target
 * class do not match, the cast throws a ClassCastException.
 */
package app.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;


import app.dialog.ConfirmAction;
import app.audio.rewrite.NoMoreTasksCallback;
import app.audio.rewrite.ProductDescriptionBlock;
import app.audio.rewrite.ProductItem;
import app.text.StringJoiner;
import app.control.FloatingWindow;
import app.core3.AppUtils;
import app.core3.Logger;
import androidx.media3.exoplayer.ExoPlayer;
import app.settings.PlanListAdapter;
import app.task.ActionRunnable;
import app.voice.DocumentPlaylist;
import app.voice.VoicePlayer;
import com.garrato.af_pub.activity.StreamingTrialActivity;
import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.fragment.HomeFragmentPlan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public final class PlaybackControlReceiver extends BroadcastReceiver {

    /**
     * Picks the branch in onReceive, so it also fixes which class target must be.
     */
    public final int type;

    public final Object target;

    /**
     * The pair must agree, for example type 6 with a HomeFragmentPlan, or the cast in onReceive
     * fails.
     */
    public PlaybackControlReceiver(final int type, final Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        switch (type) {
            case 2 -> {
                // Closes any open plan dialog first and clears the field, so a dialog never
                // outlives the finished activity.
                final StreamingTrialActivity activity = (StreamingTrialActivity) target;
                if (activity.planDialog != null) {
                    activity.planDialog.dismiss();
                    activity.planDialog = null;
                }
                activity.closeCamera();
                activity.finish();
            }

            case 3 -> {
                final String action = intent.getAction();
                if ("mute_scripts_player".equals(action)) {
                    final boolean mute = intent.getBooleanExtra("mute", false);
                    Logger.debug("CoreService", "Receive mute command: " + mute);
                    final CoreService service = (CoreService) target;
                    // Acts only on a real change, so a repeated mute command with the same value
                    // does nothing.
                    if (mute != service.teleprompterMode) {
                        service.teleprompterMode = mute;
                        if (service.voicePlayer != null) {
                            // The overlay shows speech as active exactly when it is not muted.
                            service.overlayController.updateSpeechStatus(null, !mute);
                            final NoMoreTasksCallback noMoreTasksCallback = service.voicePlayer;
                            final VoicePlayer speechPlayer = noMoreTasksCallback.speechPlayer;
                            // The player keeps its own muted flag, checked separately, so the
                            // queue is only changed when the player's state really flips.
                            if (mute != speechPlayer.muted) {
                                speechPlayer.muted = mute;
                                final ExoPlayer mainPlayer = speechPlayer.mainPlayer;
                                if (mute) {
                                    final int index = mainPlayer.getCurrentMediaItemIndex();
                                    final int itemCount = mainPlayer.getCurrentTimeline().getWindowCount();
                                    final ArrayList tasks = speechPlayer.taskList;
                                    final int taskCount = tasks.size();
                                    Logger.log("INFO", "VoicePlayer", String.format(
                                            "handleMute currentIndex %d, play list count %d, task list size %d",
                                            index, itemCount, taskCount), null);
                                    // A negative index or a playlist that has gone out of step
                                    // with the task list is logged but not stopped; the removal
                                    // below is still guarded.
                                    if (index < 0 || itemCount != taskCount) {
                                        Logger.error("VoicePlayer", "Unexpected status.");
                                    }
                                    mainPlayer.setPlayWhenReady(false);
                                    // Drop the item that was playing so it is not resumed later
                                    if (index >= 0 && index < taskCount) {
                                        tasks.remove(index);
                                        mainPlayer.removeMediaItems(index, index + 1);
                                    }
                                    if (speechPlayer.secondaryPlayer != null) {
                                        speechPlayer.secondaryPlayer.stop();
                                        speechPlayer.secondaryPlayer.release();
                                    }
                                    // Passing null clears every pending callback and message, so
                                    // nothing queued earlier restarts speech while muted.
                                    speechPlayer.handler.removeCallbacksAndMessages(null);
                                } else {
                                    mainPlayer.setPlayWhenReady(true);
                                    // On unmute, playback resumes with the next task; if none is
                                    // queued, the owner is asked to schedule more.
                                    speechPlayer.playNext();
                                    if (!speechPlayer.hasUpcomingTask()) {
                                        final ConfirmAction callback = speechPlayer.callback;
                                        if (callback != null) {
                                            ((NoMoreTasksCallback) callback.callback).scheduleNext();
                                        }
                                    }
                                }
                            }
                            // After unmuting, the promotion is refreshed from the current
                            // description block, or cleared with null when no block is loaded.
                            if (!mute) {
                                final CoreService coreService = noMoreTasksCallback.service;
                                if (coreService != null) {
                                    final ProductDescriptionBlock descriptionBlock =
                                            noMoreTasksCallback.scriptsLoader.descBlock;
                                    coreService.updatePromotion(
                                            descriptionBlock == null ? null
                                                    : descriptionBlock.productInfo);
                                }
                            }
                        }
                        // A muted service drops its promotion info even when no voice player
                        // exists.
                        if (mute) {
                            service.promotionInfo = null;
                        }
                    }
                } else if ("promotion_mode_changed".equals(action)) {
                    // The manual-mode flag in common_settings decides the mode; manual mode parses
                    // the rule text into manualPromotionIds and schedules only if parsing gave a
                    // result.
                    if (((CoreService) target).getSharedPreferences("common_settings", 0)
                                          .getBoolean("if_manual_promotion_mode", false)) {
                        final String rule =
                                AppUtils.getPromotionRule(((CoreService) target));
                        ((CoreService) target).manualPromotionIds =
                                AppUtils.parseNumberRanges(rule);
                        final CoreService service = (CoreService) target;
                        if (service.manualPromotionIds != null) {
                            service.scheduleNextPromotion(10000);
                        }
                        StringJoiner.logWithValue("手动讲解模式：", rule, "CoreService");
                    } else {
                        // Switching back clears the manual ids; a promotion is rescheduled only
                        // when promotionInfo is already set.
                        final CoreService service = (CoreService) target;
                        service.manualPromotionIds = null;
                        if (service.promotionInfo != null) {
                            service.scheduleNextPromotion(10000);
                        }
                        Logger.debug("CoreService",
                                "智能讲解模式:" + ((CoreService) target).promotionInfo);
                    }
                } else if ("send_batch_comments".equals(action)) {
                    Logger.debug("CoreService", "收到批量发送文字消息请求");
                    final CoreService service = (CoreService) target;
                    service.sendRandomComments();
                } else if ("intro_products_changed".equals(action)) {
                    final String[] products = intent.getStringArrayExtra("products");
                    StringJoiner.logWithValue("语音讲解商品发生变化:", Arrays.toString(products), "CoreService");
                    final NoMoreTasksCallback noMoreTasksCallback =
                            ((CoreService) target).voicePlayer;
                    if (noMoreTasksCallback != null) {
                        // Resets the player, swaps in the new product descriptions, empties the
                        // queue and records the reset time before scheduling again, so nothing
                        // from the old product list plays.
                        noMoreTasksCallback.speechPlayer.reset();
                        noMoreTasksCallback.scriptsLoader.replaceDescBlock(products);
                        noMoreTasksCallback.queuedItems.clear();
                        final long nanos = System.nanoTime();
                        noMoreTasksCallback.lastResetNanos = nanos;
                        noMoreTasksCallback.completed = false;
                        noMoreTasksCallback.scheduleNext();
                    }
                } else if ("reload_interactor".equals(action)) {
                    Logger.error("CoreService", "收到刷新需求");
                    final CoreService service = (CoreService) target;
                    // While a pending player exists a reload is already under way, so a second
                    // request is ignored; a stopping service is also left alone.
                    if (service.pendingPlayer != null) {
                        Logger.debug("CoreService",
                                "About to reload interactor, ignore this request");
                    } else if (!service.stopping) {
                        service.paused = true;
                        // Removes message codes 1 through 8 from the worker handler so no queued
                        // work runs against the player being rebuilt.
                        for (int i = 1; i <= 8; ++i) {
                            ((CoreService) target).workerHandler.removeMessages(i);
                        }
                        ((CoreService) target).setupPlayer(true);
                    }
                } else if ("report_time".equals(action)) {
                    Logger.error("CoreService", "收到报时需求");
                    final NoMoreTasksCallback noMoreTasksCallback =
                            ((CoreService) target).voicePlayer;
                    if (noMoreTasksCallback != null) {
                        // The chosen time report is wrapped as a ProductItem, passed through
                        // prepare, and queued as a one-element batch.
                        final ProductItem item = new ProductItem(
                                NoMoreTasksCallback.TIME_REPORTS[new Random().nextInt(1)], 7,
                                false);
                        noMoreTasksCallback.enqueue(
                                new ProductItem[] { NoMoreTasksCallback.prepare(item) });
                    }
                }
            }
            case 4 -> {
                // The null check comes first because equals is called on the action itself.
                if (intent.getAction() != null && intent.getAction()
                                                     .equals(
                                                             "com.your.package.name"
                                                                     + ".ACTION_VOLUME_KEY_EVENT")) {
                    final FloatingWindow window = (FloatingWindow) target;
                    window.toggleMute(window.operationButton);
                }
            }
            case 6 -> {
                final String id = intent.getStringExtra("plan_id");
                final HomeFragmentPlan fragment = (HomeFragmentPlan) target;
                // An activated plan becomes the running plan in both the fragment and its adapter,
                // and the list is redrawn to show it.
                if ("com.garrato.af_pub.plan_activated".equals(intent.getAction())) {
                    fragment.activePlanId = id;
                    final PlanListAdapter adapter = fragment.planAdapter;
                    // Update adapter with new running plan ID
                    adapter.runningPlanId = id;
                    adapter.notifyDataSetChanged();
                    StringJoiner.logWithValue("Plan activated: ", fragment.activePlanId, "HomeFragmentPlan");
                } else if ("com.garrato.af_pub.plan_stopped".equals(
                        intent.getAction())) {
                    // Stopping uses an empty string instead of null, so code comparing against
                    // runningPlanId still gets a non-null value.
                    fragment.activePlanId = "";
                    final PlanListAdapter adapter = fragment.planAdapter;
                    adapter.runningPlanId = "";
                    adapter.notifyDataSetChanged();
                    Logger.debug("HomeFragmentPlan", "Plan stopped: " + id);
                }
            }

            case 7 -> {
                final DocumentPlaylist thiz = (DocumentPlaylist) target;
                // The current volume is the default, so an intent without new_volume makes no
                // change and writes nothing.
                final float volume =
                        intent.getFloatExtra("new_volume", thiz.volume);
                if (volume != thiz.volume) {
                    if (thiz.player != null) {
                        // The player may not exist yet; the stored volume is still updated and
                        // used later.
                        thiz.player.setVolume(volume);
                    }
                    thiz.volume = volume;
                    final SharedPreferences.Editor editor =
                            context.getSharedPreferences("common_settings", 0).edit();
                    editor.putFloat("music_volume", volume);
                    editor.apply();
                }
            }

            default -> {
                // This branch saves vocal_volume on every broadcast, even when the level is
                // unchanged, and falls back to full volume 1.0 if the extra is missing.
                final float volume = intent.getFloatExtra("new_volume", 1.0f);
                final SharedPreferences.Editor editor =
                        context.getSharedPreferences("common_settings", 0).edit();
                editor.putFloat("vocal_volume", volume);
                editor.apply();
                final NoMoreTasksCallback noMoreTasksCallback = (NoMoreTasksCallback) target;
                final VoicePlayer voicePlayer = noMoreTasksCallback.speechPlayer;
                if (voicePlayer.volume != volume) {
                    voicePlayer.volume = volume;
                    voicePlayer.mainPlayer.setVolume(volume);
                    if (voicePlayer.secondaryPlayer != null) {
                        // The secondary player runs at 80% of the main level, e.g. 0.5 gives 0.4.
                        voicePlayer.secondaryPlayer.setVolume(
                                voicePlayer.volume * 0.8f);
                    }
                }
            }
        }
    }
}
