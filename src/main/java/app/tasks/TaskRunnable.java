package app.tasks;

import app.release.ReleasableTask;

import app.task.ActionRunnable;

import app.data.EmptySets;

import app.view.ViewHelper;
import app.view.ViewTagStore;

import android.animation.ValueAnimator;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.activity.k_2;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.H_2;
import androidx.fragment.app.l_2;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.garrato.af_pub.activity.BaseInfoActivity;
import com.garrato.af_pub.activity.DeviceCheckActivity;
import com.garrato.af_pub.activity.RecordVoiceActivity;
import com.garrato.af_pub.core.CoreService;

import app.core2.CallbackDispatcher;
import app.core2.TimelineHolder;

import app.timeline.PlayerPendingUpdate;

import app.common.LogUtil;
import app.common.MediaUtil;

import app.io.CursorCloser;

import app.query.RoomQuery;

import app.db.SQLiteDatabaseHolder;
import app.db.SQLiteStatementHolder;

import app.ui.RecordVoiceUiAction;

import app.widget.OverflowMenuPopup;
import app.widget.SearchBarView;

import app.playback.engine.PlayerEngine;
import app.playback.engine.PlayerMessage;
import app.playback.engine.PlayerState;

import app.control.ScriptPanel;
import app.control.TextAdapter;

import app.collect.IntArraySet;

import app.iter.MapIterator;

import app.playback.state.CallbackAdapter;
import app.playback.state.PlayerSession;
import app.playback.state.TrackSnapshot;

import app.invalidation.InvalidationObserver;
import app.invalidation.InvalidationTrackerHolder;

import app.renderer.MultiRendererHolder;
import app.renderer.RendererTrack;

import app.voice.MusicPlayer;

import app.audio.rewrite.ProductDescriptionBlock;
import app.audio.rewrite.ProductDescriptor;
import app.audio.rewrite.ProductItem;

import app.core3.AppUtils;
import app.core3.TagManager;

import app.util.LockStrategy;

import app.check.ObjectsCheck;

import app.drag.BottomSheetSettler;

import app.scroll.AnimatorTask;
import app.scroll.ScrollDelta;
import app.scroll.ScrollState;

import app.anim.ShowHideAnimator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;

/**
 * Runs one of several unrelated actions on target, chosen by type; target must be the class cast
 * in that type's case, or the cast throws ClassCastException. Types outside 0 to 17 fall through
 * to the renderer release in the default branch.
 */
public final class TaskRunnable implements Runnable {
    public final int type;
    public final Object target;

    public TaskRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * 扫描触发表，记录下来已触发的表id
     */
    public IntArraySet collectInvalidatedTableIds() {
        InvalidationTrackerHolder holder = (InvalidationTrackerHolder) target;
        IntArraySet invalidatedTablesIds = new IntArraySet();
        Cursor cursor = holder.database.query(
                new RoomQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;", 3), null);

        // The cursor is closed on both paths: with the failure attached when iteration throws, and
        // with null after a normal loop.
        try {
            while (cursor.moveToNext()) {
                int tableId = cursor.getInt(0);
                invalidatedTablesIds.add(tableId);
            }
        } catch (Throwable throwable) {
            try {
                throw throwable;
            } finally {
                CursorCloser.close(cursor, throwable);
            }
        }
        CursorCloser.close(cursor, null);

        LockStrategy.validate(invalidatedTablesIds);

        // The statement runs only when at least one table was invalidated. In that case it must be
        // non-null, or the call throws.
        if (!invalidatedTablesIds.items.isEmpty()) {
            if (holder.statement == null) {
                throw new IllegalStateException("Required value was null.");
            }

            SQLiteStatementHolder statement = holder.statement;
            if (statement == null) {
                throw new IllegalArgumentException("Required value was null.");
            } else {
                statement.execute();
            }
        }

        return invalidatedTablesIds;
    }

    @Override
    public final void run() {
        Object obj = target;
        switch (type) {
            case 0:
                // Cleared first so that scheduleSettle can post this runnable again, including the
                // repost just below.
                SheetSettler settler = (SheetSettler) obj;
                settler.posted = false;
                BottomSheetBehavior<?> behavior = (BottomSheetBehavior<?>) settler.sheet;
                BottomSheetSettler bottomSheetSettler = behavior.M_3;
                // While the settler is still busy, the same pendingState is rescheduled, so this
                // repeats once per animation frame until the settler is done. Otherwise
                // pendingState is applied only when L_3 is 2 and dropped for any other value.
                if (bottomSheetSettler != null && bottomSheetSettler.isPending()) {
                    settler.scheduleSettle(settler.pendingState);
                    return;
                } else if (behavior.L_3 != 2) {
                    return;
                } else {
                    behavior.C(settler.pendingState);
                    return;
                }
            case 1:
                AnimatorTask task = (AnimatorTask) obj;
                if (task.running) {
                    ScrollState scrollState = task.state;
                    // First frame after start: the clock fields are set here, so lastTime is
                    // non-zero before any delta is computed.
                    if (task.pendingStart) {
                        task.pendingStart = false;
                        scrollState.startTime = AnimationUtils.currentAnimationTimeMillis();
                        scrollState.endTime = -1L;
                        scrollState.lastTime = scrollState.startTime;
                        scrollState.progress = 0.5f;
                    }
                    // Clearing running stops the per-frame reposting at the end of this method.
                    if ((scrollState.endTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scrollState.endTime + scrollState.durationMs) || !task.shouldContinue()) {
                        task.running = false;
                        return;
                    }
                    View view = task.view;
                    // Action 3 is MotionEvent.ACTION_CANCEL. It is sent once so the view abandons
                    // its own handling of the gesture while scrolling is driven from here.
                    if (task.pendingTouchCancel) {
                        task.pendingTouchCancel = false;
                        long currentTimeMillis = SystemClock.uptimeMillis();
                        MotionEvent event = MotionEvent.obtain(currentTimeMillis, currentTimeMillis, 3, 0.0F, 0.0F, 0);
                        view.onTouchEvent(event);
                        event.recycle();
                    }
                    if (scrollState.lastTime == 0) {
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }
                    long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                    float fraction = scrollState.progressAt(currentAnimationTimeMillis);
                    // 4f(1 - f) is 0 at f = 0 and f = 1 and peaks at 1 when f = 0.5, so speed
                    // rises and falls over the ramp.
                    float interpolation = (-4.0f * fraction * fraction) + (4.0f * fraction);
                    long elapsed = currentAnimationTimeMillis - scrollState.lastTime;
                    scrollState.lastTime = currentAnimationTimeMillis;
                    // Distance scales with the real frame gap. For example, elapsed 16 ms, f = 0.5
                    // and scale 2 give 16 × 1 × 2 = 32 px.
                    int delta = (int) (((float) elapsed) * interpolation * scrollState.scale);
                    ScrollDelta.apply(task.target, delta);
                    WeakHashMap tags = ViewTagStore.tags;
                    // Reposts itself for the next animation frame while running stays true.
                    ViewHelper.postOnAnimation(view, this);
                    return;
                }
                return;
            case 2:
                ((BottomSheetSettler) obj).settle(0);
                return;
            case 3:
                k_2 activity = (k_2) obj;
                try {
                    k_2.l(activity);
                    return;
                } catch (IllegalStateException e) {
                    // Only these two exact messages are swallowed. Any other message, including
                    // different wording of the same failure, is rethrown.
                    if (TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        return;
                    }
                    throw e;
                } catch (NullPointerException e) {
                    if (TextUtils.equals(e.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        return;
                    }
                    throw e;
                }
            case 4:
                androidx.fragment.app.d transition = (androidx.fragment.app.d) obj;
                transition.a.endViewTransition(transition.b);
                transition.c.d();
                return;
            case 5:
                l_2 fragment = (l_2) obj;
                fragment.W.onDismiss(fragment.e0);
                return;
            case 6:
                ((H_2) obj).x(true);
                return;
            case 7:
                androidx.viewpager2.adapter.c_2 pagerAdapter = (androidx.viewpager2.adapter.c_2) obj;
                pagerAdapter.k = false;
                pagerAdapter.l();
                return;
            case 8:
                BaseInfoActivity baseInfoActivity = (BaseInfoActivity) obj;
                // Focus is requested first because the soft keyboard is shown for the focused
                // view. Flag 1 is InputMethodManager.SHOW_IMPLICIT. If the service is missing,
                // nothing is shown.
                baseInfoActivity.planNameInput.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) baseInfoActivity.getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(baseInfoActivity.planNameInput, 1);
                    return;
                }
                return;
            case 9:
                DeviceCheckActivity deviceCheckActivity = (DeviceCheckActivity) obj;
                MediaRecorder recorder = deviceCheckActivity.recorder;
                if (recorder != null) {
                    // getMaxAmplitude returns the peak since its previous call, so each tick shows
                    // the peak of roughly the last 30 ms. Polling stops once recorder is null.
                    int maxAmplitude = recorder.getMaxAmplitude();
                    deviceCheckActivity.progressBar.setProgress(maxAmplitude);
                    deviceCheckActivity.mainHandler.postDelayed(this, 30L);
                    return;
                }
                return;
            case 10:
                int idleState = RecordVoiceActivity.STATE_IDLE;
                RecordVoiceActivity recordVoiceActivity = (RecordVoiceActivity) obj;
                recordVoiceActivity.getClass();
                FileOutputStream fileOutputStream = null;
                try {
                    recordVoiceActivity.recordFilePath = recordVoiceActivity.createRecordFile();
                    fileOutputStream = new FileOutputStream(recordVoiceActivity.recordFilePath);
                    // (short) 2 & 255 is simply 2.
                    byte blockAlign = (byte) ((short) 2 & 255);
                    // WAV 文件头，数据长度字段先写 0
                    fileOutputStream.write(new byte[]{82, 73, 70, 70, 0, 0, 0, 0, 87, 65, 86, 69, 102, 109, 116, 32, 16, 0, 0, 0, 1, 0, 1, 0, Byte.MIN_VALUE, 62, 0, 0, 0, 125, 0, 0, blockAlign, 0, (byte) ((short) 16 & 255), 0, 100, 97, 116, 97, 0, 0, 0, 0});
                    int bufferSize = recordVoiceActivity.bufferSize;
                    byte[] buffer = new byte[bufferSize];
                    long totalBytes = 0;
                    // Blocks this thread until isRecording turns false. Reads of zero or fewer
                    // bytes are skipped and not counted.
                    while (recordVoiceActivity.isRecording) {
                        int read = recordVoiceActivity.audioRecord.read(buffer, 0, bufferSize);
                        if (read > 0) {
                            fileOutputStream.write(buffer, 0, read);
                            totalBytes += read;
                        }
                    }
                    // The final byte count is only known after recording stops, so it is handed
                    // over here.
                    recordVoiceActivity.writeWavHeader(totalBytes);
                    try {
                        fileOutputStream.close();
                        return;
                    } catch (IOException closeError) {
                        Log.e("RecordVoiceActivity", "关闭文件流失败: " + closeError.getMessage());
                        return;
                    }
                } catch (IOException writeError) {
                    try {
                        Log.e("RecordVoiceActivity", "文件写入失败: " + writeError.getMessage());
                        recordVoiceActivity.runOnUiThread(new RecordVoiceUiAction(recordVoiceActivity, 0));
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException closeError) {
                                Log.e("RecordVoiceActivity", "关闭文件流失败: " + closeError.getMessage());
                            }
                        }
                    }
                    return;
                } catch (Throwable failure) {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException closeError) {
                            Log.e("RecordVoiceActivity", "关闭文件流失败: " + closeError.getMessage());
                        }
                    }
                    throw failure;
                }
            case 11:
                SearchBarView searchBarView = (SearchBarView) obj;
                searchBarView.pendingDrawable = null;
                searchBarView.drawableStateChanged();
                return;
            case 12:
                ActionMenuView actionMenuView = ((Toolbar) obj).a;
                if (actionMenuView != null) {
                    OverflowMenuPopup overflowMenuPopup = actionMenuView.t;
                    if (overflowMenuPopup != null) {
                        overflowMenuPopup.dismiss();
                        return;
                    }
                    return;
                }
                return;
            case 13:
                ShowHideAnimator showHideAnimator = (ShowHideAnimator) obj;
                int animatorState = showHideAnimator.state;
                ValueAnimator valueAnimator = showHideAnimator.animator;
                // State 1 cancels the running animator before reversing. State 2 reverses
                // directly. Any other state is left alone.
                if (animatorState != 1) {
                    if (animatorState != 2) {
                        return;
                    }
                } else {
                    valueAnimator.cancel();
                }
                showHideAnimator.state = 3;
                // Starting from the current animated value avoids a jump. The animator must
                // therefore be producing Float values.
                valueAnimator.setFloatValues(((Float) valueAnimator.getAnimatedValue()).floatValue(), 0.0f);
                valueAnimator.setDuration(500);
                valueAnimator.start();
                return;
            case 14:
                ((StaggeredGridLayoutManager) obj).B0();
                return;
            case 15:
                InvalidationTrackerHolder holder = (InvalidationTrackerHolder) obj;
                // Held for the whole refresh. The finally block releases it on every path,
                // including the early return.
                Lock readLock = holder.database.readWriteLock.readLock();
                ObjectsCheck.checkExpressionValue(readLock, "readWriteLock.readLock()");
                readLock.lock();
                Set invalidatedTableIds;
                try {
                    // compareAndSet lets only one run consume a pending refresh.
                    if (!holder.isReady() || !holder.pendingRefresh.compareAndSet(true, false)
                            || holder.database.getOpenHelper().getWritableDatabase().isInTransaction()) {
                        return;
                    }
                    SQLiteDatabaseHolder db = holder.database.getOpenHelper().getWritableDatabase();
                    db.beginTransaction();
                    try {
                        invalidatedTableIds = collectInvalidatedTableIds();
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (IllegalStateException e) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
                    invalidatedTableIds = EmptySets.EMPTY_SET;
                } catch (SQLiteException e) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
                    invalidatedTableIds = EmptySets.EMPTY_SET;
                } finally {
                    readLock.unlock();
                    holder.getClass();
                }
                // Observers are called after the read lock is released. Synchronizing on observers
                // keeps the map from changing during iteration, and every observer gets the same
                // set.
                if (!invalidatedTableIds.isEmpty()) {
                    synchronized (holder.observers) {
                        Iterator iterator = holder.observers.iterator();
                        MapIterator mapIterator = (MapIterator) iterator;
                        while (mapIterator.hasNext()) {
                            InvalidationObserver invalidationObserver = (InvalidationObserver) ((Map.Entry) mapIterator.next()).getValue();
                            invalidationObserver.onInvalidated(invalidatedTableIds);
                        }
                    }
                }
                return;
            case 16:
                ScriptPanel panel = (ScriptPanel) obj;
                // Nothing is shown, and nothing is reposted, while the panel is hidden or
                // speaking.
                if (panel.visible && !panel.speaking) {
                    ArrayList<String> arrayList = panel.pendingItems;
                    // When the queue is empty it is refilled with the sentences of every product.
                    // At least one sentence must result, or remove(0) throws
                    // IndexOutOfBoundsException.
                    if (arrayList.isEmpty()) {
                        ProductItem[] products = panel.session.getProducts();
                        for (ProductItem product : products) {
                            arrayList.addAll(Arrays.asList(AppUtils.splitSentences(product.text)));
                        }
                        if (panel.hasScripts) {
                            ProductDescriptionBlock productDescriptionBlock = panel.session.productBlock;
                            ProductDescriptor productDescriptor = productDescriptionBlock != null ? productDescriptionBlock.productInfo : null;
                            CoreService coreService = panel.coreService;
                            if (coreService != null) {
                                coreService.updateTeleprompterPromotion(productDescriptor);
                            }
                            // Spinner position 0 shows the product name, with "未知" when the name
                            // is null or empty. Other positions show the label alone.
                            if (panel.productSpinner.getSelectedItemPosition() == 0) {
                                String name;
                                if (productDescriptor == null || (name = productDescriptor.productName) == null || name.isEmpty()) {
                                    name = "未知";
                                }
                                ((TextView) panel.rootView.findViewById(2131231278)).setText("当前商品：".concat(name));
                            } else {
                                ((TextView) panel.rootView.findViewById(2131231278)).setText("当前商品：");
                            }
                        }
                    }
                    // 逐条显示文本，下一条的延迟与文本长度成正比
                    String line = arrayList.remove(0);
                    TextAdapter textAdapter = panel.adapter;
                    textAdapter.items.add(line);
                    int adapterPosition = textAdapter.items.size() - 1;
                    textAdapter.a.c(adapterPosition);
                    panel.recyclerView.g0(panel.adapter.items.size() - 1);
                    // 1000 / 5 ms per character means five characters per second. A 20-character
                    // line waits 4000 ms.
                    panel.handler.postDelayed(this, line.length() * 1000L / 5L);
                    return;
                }
                return;
            case 17:
                // 随机跳转播放位置，每 15 秒执行一次
                MusicPlayer musicPlayer = (MusicPlayer) obj;
                long duration = musicPlayer.player.getDuration();
                if (duration > 0) {
                    // Seeks land at least 5 s before the end. With duration 65000 the target falls
                    // in [0, 60000). Durations of 5000 or less clamp max to 1, which always gives
                    // seek 0.
                    long max = Math.max(duration - 5000, 1L);
                    long seekPosition = (long) (musicPlayer.random.nextDouble() * ((double) max));
                    PlayerEngine engine = musicPlayer.player;
                    engine.getClass();
                    int windowIndex = engine.getCurrentWindowIndex();
                    engine.verifyApplicationThread();
                    // A window index of -1 skips the seek. Otherwise the index must be within the
                    // timeline unless the timeline is empty.
                    if (windowIndex != -1) {
                        LogUtil.checkArgument(windowIndex >= 0);
                        TimelineHolder timelineHolder = engine.playerState.timeline;
                        if (timelineHolder.isEmpty() || windowIndex < timelineHolder.getWindowCount()) {
                            PlayerSession playerSession = engine.session;
                            // The snapshot is dispatched only when no seek is already pending.
                            if (!playerSession.seekPending) {
                                TrackSnapshot snapshot = playerSession.snapshot();
                                playerSession.seekPending = true;
                                playerSession.dispatch(snapshot, -1, new CallbackAdapter(15));
                            }
                            engine.seekCount++;
                            // While an ad plays, the seek is dropped, but seekCount still rises
                            // and a pending update is posted.
                            if (engine.isPlayingAd()) {
                                LogUtil.w("ExoPlayerImpl", "seekTo ignored because an ad is playing");
                                PlayerPendingUpdate playerPendingUpdate = new PlayerPendingUpdate(engine.playerState);
                                playerPendingUpdate.addPendingOperations(1);
                                PlayerEngine playerEngine = engine.controller.owner;
                                playerEngine.messages.post(new ActionRunnable(playerEngine, 28, playerPendingUpdate));
                            } else {
                                PlayerState playerState = engine.playerState;
                                // State 3, and state 4 on a non-empty timeline, become state 2
                                // before the seek is applied.
                                if (playerState.state == 3 || (playerState.state == 4 && !timelineHolder.isEmpty())) {
                                    playerState = engine.playerState.withPlaybackState(2);
                                }
                                int currentWindowIndex = engine.getCurrentWindowIndex();
                                PlayerState buildState = engine.buildState(playerState, timelineHolder, engine.resolveSeekPosition(timelineHolder, windowIndex, seekPosition));
                                long micros = MediaUtil.toMicros(seekPosition);
                                engine.internalPlayer.handler.obtainMessage(3, new PlayerMessage(timelineHolder, windowIndex, micros)).sendToTarget();
                                engine.updatePlaybackState(buildState, 0, true, 1, engine.resolvePosition(buildState), currentWindowIndex);
                            }
                        }
                    }
                }
                // Reposted every 15 s even when the duration is unknown, so a seek happens once a
                // duration becomes available.
                musicPlayer.handler.postDelayed(this, 15000L);
                return;
            default:
                MultiRendererHolder multiRendererHolder = (MultiRendererHolder) obj;
                for (RendererTrack rendererTrack : multiRendererHolder.tracks) {
                    rendererTrack.reset(true);
                    CallbackDispatcher callbackDispatcher = rendererTrack.callback;
                    // Each callback is fired at most once and then cleared together with sink, so
                    // a repeat run does not fire it again.
                    if (callbackDispatcher != null) {
                        callbackDispatcher.onPlaybackEvent(rendererTrack.eventTarget);
                        rendererTrack.callback = null;
                        rendererTrack.sink = null;
                    }
                }
                TagManager tagManager = multiRendererHolder.tagManager;
                // Released and nulled so a second run skips the release.
                ReleasableTask releasableTask = (ReleasableTask) tagManager.gson;
                if (releasableTask != null) {
                    releasableTask.release();
                    tagManager.gson = null;
                }
                tagManager.context = null;
                return;
        }
    }
}
