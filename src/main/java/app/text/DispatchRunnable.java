package app.text;

import A1.n_2;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.emoji2.text.q_2;
import androidx.lifecycle.C_2;

import app.core3.AppUtils;
import app.settings.ReferenceQaAdapter;
import app.ui.BaseAudioScriptsActivity;
import app.ui.ScriptResponseCallback;
import app.ui.ScriptResponseHandler;
import app.ui.SettingsUpdateTask;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.garrato.af_pub.activity.AddScriptActivity;
import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;
import com.garrato.af_pub.activity.AiProductDescScriptsActivity;
import com.garrato.af_pub.activity.AiPromotionScriptsActivity;
import com.garrato.af_pub.activity.AiRoomMsgScriptsActivity;
import com.garrato.af_pub.activity.AiTransitionScriptsActivity;
import com.garrato.af_pub.activity.DeviceCheckActivity;
import com.garrato.af_pub.activity.InteractionThankfulActivity;
import com.garrato.af_pub.activity.InteractionWelcomeActivity;
import com.garrato.af_pub.activity.RecordVoiceActivity;
import com.garrato.af_pub.activity.ReferenceQaActivity;
import com.garrato.af_pub.activity.SettingsActivity;

import i0.z_2;

import java.nio.MappedByteBuffer;
import java.util.ArrayDeque;
import java.util.Locale;

import org.json.JSONArray;

/**
 * One Runnable type for many posted tasks. code picks the branch, and target is cast to the type
 * that branch expects, so a mismatched pair throws ClassCastException.
 */
public final class DispatchRunnable implements Runnable {
    public final int code;

    public final Object target;

    public DispatchRunnable(int code, Object target) {
        this.code = code;
        this.target = target;
    }

    /**
     * Builds the emoji typeface and metadata, then reports success or failure to h while holding
     * lock d.
     */
    private final void loadEmojiFont() {
        q_2 emojiLoader = (q_2) this.target;

        Object lock;
        lock = emojiLoader.d;
        synchronized (lock) {
            // With no callback there is nobody to report to, so nothing is fetched.
            if (emojiLoader.h == null) {
                return;
            }
        }

        int resultCode = 0;

        try {
            H.j_2 fetchResult = emojiLoader.c();
            resultCode = fetchResult.e;

            if (resultCode == 2) {
                Object lock2;
                lock2 = emojiLoader.d;
                synchronized (lock2) {

                }
            }

            // Any non-zero result is thrown and handled by the outer catch, which reports it
            // through a0().
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }

            n_2 repoInstance;
            try {
                int traceCookie = G.h.a;
                G.g_2.a("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                Context context = emojiLoader.a;
                H.j_2[] familyArray = new H.j_2[]{fetchResult};
                Typeface typeface = C.h.a.u(context, familyArray, 0);
                MappedByteBuffer buffer = x1.a_2.I(emojiLoader.a, fetchResult.a);

                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }

                // Each a() is closed by exactly one b(). On success that is the b() after this
                // block and the one after the outer block. On failure each catch calls b() before
                // rethrowing.
                try {
                    G.g_2.a("EmojiCompat.MetadataRepo.create");
                    repoInstance = new n_2(typeface, x1.a_2.Q(buffer));
                } catch (Throwable t) {
                    int innerCookie = G.h.a;
                    G.g_2.b();
                    throw t;
                }

                G.g_2.b();
            } catch (Throwable t) {
                int traceCookie2 = G.h.a;
                G.g_2.b();
                throw t;
            }

            G.g_2.b();
            // The callback is read again under the lock, since it may have been cleared while
            // loading.
            synchronized (emojiLoader.d) {
                g0.c_2 callback = emojiLoader.h;
                if (callback != null) {
                    callback.b0(repoInstance);
                }
            }

            // b() runs on both the success and the failure path.
            emojiLoader.b();
        } catch (Throwable t) {
            synchronized (emojiLoader.d) {
                g0.c_2 callback = emojiLoader.h;
                if (callback != null) {
                    callback.a0(t);
                }
            }

            emojiLoader.b();
        }
    }


    @Override
    public final void run() {
        switch (this.code) {
            case 0 -> {
                View view = (View) this.target;
                InputMethodManager imm = (InputMethodManager) A.c_2
                        .b(view.getContext(), InputMethodManager.class);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            case 1 -> {
                W2.f_2 taskQueue = (W2.f_2) this.target;

                // Each pass scans under the lock and evicts at most one entry. It then rescans,
                // waits, or exits.
                while (true) {
                    long healthyThreshold;
                    long currentTime = System.nanoTime();

                    W2.e_2 candidate;
                    boolean evict = false;
                    synchronized (taskQueue) {
                        int delayedCount = 0;
                        long oldestNanos = Long.MIN_VALUE;
                        candidate = null;
                        int readyCount = 0;

                        for (W2.e_2 task : (ArrayDeque<W2.e_2>) taskQueue.d) {
                            // A positive value from b(task, now) counts the task as delayed.
                            // Otherwise the task is ready, and its age is now minus q.
                            long waiting = taskQueue.b(task, currentTime);
                            if (waiting > 0L) {
                                ++delayedCount;
                            } else {
                                ++readyCount;
                                waiting = currentTime - task.q;
                                if (waiting > oldestNanos) {
                                    oldestNanos = waiting;
                                    candidate = task;
                                }
                            }
                        }

                        healthyThreshold = taskQueue.b;
                        // Evicts the oldest ready entry once its age reaches b, or whenever the
                        // ready count exceeds a. With a = 5 and 6 ready, an entry goes even if it
                        // is young.
                        if (oldestNanos >= healthyThreshold || readyCount > taskQueue.a) {
                            taskQueue.d.remove(candidate);
                            evict = true;
                        } else if (readyCount > 0) {
                            // Waits until the oldest ready entry would reach the threshold: b =
                            // 300 s and oldest = 100 s gives a 200 s wait. With only delayed
                            // entries the wait is the full b.
                            healthyThreshold -= oldestNanos;
                        } else if (delayedCount == 0) {
                            // Nothing is left at all: f is cleared and -1 ends the loop.
                            taskQueue.f = false;
                            healthyThreshold = -1L;
                        }
                    }

                    // the removed entry is closed outside the lock
                    if (evict) {
                        U2.c_2.d(candidate.e);
                        // After an eviction the queue is rescanned at once, without waiting.
                        healthyThreshold = 0L;
                    }

                    if (healthyThreshold == -1L) {
                        return;
                    }

                    if (healthyThreshold > 0L) {
                        // wait() takes whole millis plus the leftover nanos: 1,500,000 ns becomes
                        // 1 ms and 500,000 ns.
                        long millis = healthyThreshold / 1000000L;
                        healthyThreshold -= millis * 1000000L;

                        synchronized (taskQueue) {
                            try {
                                // An interrupt or early wake only leads to another scan.
                                taskQueue.wait(millis, (int) healthyThreshold);
                            } catch (InterruptedException ignored) {
                            }
                        }
                    }
                }
            }
            case 2 -> {
                H1.h settler = (H1.h) this.target;
                // c is cleared first. The settle is repeated while the engine's f() returns true,
                // and r(b) is called only when h equals 2.
                settler.c = false;
                SideSheetBehavior<?> sheetBehavior = (SideSheetBehavior<?>) settler.e;
                T.e_2 engine = sheetBehavior.i_2;
                boolean attemptSettle = engine != null && engine.f();
                if (attemptSettle) {
                    settler.a(settler.b);
                } else if (sheetBehavior.h == 2) {
                    sheetBehavior.r(settler.b);
                }
                return;
            }
            case 3 -> {
                ((a2.e_2) this.target).t(true);
                return;
            }
            case 4 -> {
                a2.k_2 autocomplete = (a2.k_2) this.target;
                // Read once, so t() and m see the same value.
                boolean popupShowing = autocomplete.h.isPopupShowing();
                autocomplete.t(popupShowing);
                autocomplete.m = popupShowing;
                return;
            }
            case 5 -> {
                ((app.playback.BaseActivity) this.target).invalidateOptionsMenu();
                return;
            }
            case 6 -> {
                androidx.activity.j_2 stateEnforcer = (androidx.activity.j_2) this.target;
                Runnable delayedTask = stateEnforcer.b;
                if (delayedTask != null) {
                    delayedTask.run();
                    // b is cleared after running, so a repeat dispatch does not rerun it. If run()
                    // throws, b stays set.
                    stateEnforcer.b = null;
                }
                return;
            }
            case 7 -> {
                androidx.appcompat.app.AlertDialog editDialog = (androidx.appcompat.app.AlertDialog) this.target;
                androidx.appcompat.app.AlertDialog.a(editDialog);
                return;
            }
            case 8 -> {
                this.loadEmojiFont();
                return;
            }
            case 9 -> {
                C_2 processLifecycleController = (C_2) this.target;
                if (processLifecycleController.b == 0) {
                    // c is set before the stop check, so ON_STOP can follow a pause dispatched in
                    // this same run.
                    processLifecycleController.c = true;
                    processLifecycleController.f.d(androidx.lifecycle.l_2.ON_PAUSE);
                }
                // ON_STOP requires a == 0 and a pause already marked in c.
                if (processLifecycleController.a == 0 && processLifecycleController.c) {
                    processLifecycleController.f.d(androidx.lifecycle.l_2.ON_STOP);
                    processLifecycleController.d = true;
                }
                return;
            }
            case 10 -> {
                ((com.google.android.material.timepicker.e_2) this.target).m();
                return;
            }
            case 11 -> {
                i0.q_2 typeObserver = (i0.q_2) this.target;
                w0.f_2 wifiHolder = (w0.f_2) typeObserver.a.get();
                if (wifiHolder != null) {
                    int newWifiState = typeObserver.c.b();
                    w0.g_2 wifiMonitor = wifiHolder.a;
                    synchronized (wifiMonitor) {
                        int currentState = wifiMonitor.n;
                        // Leaves without changes when n is known and e is false, or when the state
                        // is unchanged and o is already set.
                        if (currentState != 0 && !wifiMonitor.e || currentState == newWifiState && wifiMonitor.o != null) {
                            break;
                        }
                        wifiMonitor.n = newWifiState;
                        // States 1, 0 and 8 are stored in n but leave the timing counters
                        // untouched.
                        if (newWifiState == 1 || newWifiState == 0 || newWifiState == 8) {
                            break;
                        }
                        // o is resolved only once: the network country first, falling back to the
                        // default locale's country.
                        if (wifiMonitor.o == null) {
                            String locale;
                            Context context = wifiMonitor.a;
                            String unused = z_2.a;
                            String localeString = null;
                            if (context != null) {
                                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                                localeString = telephonyManager == null ? null : telephonyManager.getNetworkCountryIso();
                            }
                            if (!TextUtils.isEmpty(localeString)) {
                                locale = x1.a_2.g0(localeString);
                            } else {
                                locale = x1.a_2.g0(Locale.getDefault().getCountry());
                            }
                            wifiMonitor.o = locale;
                        }
                        wifiMonitor.l = wifiMonitor.a(newWifiState);
                        long realtimeNow = SystemClock.elapsedRealtime();
                        // The elapsed time is measured from h only when g is positive, otherwise 0
                        // is reported.
                        int duration = wifiMonitor.g > 0 ? (int) (realtimeNow - wifiMonitor.h) : 0;
                        wifiMonitor.b(duration, wifiMonitor.i, wifiMonitor.l);
                        wifiMonitor.h = realtimeNow;
                        // Counters and the timer restart after reporting, so the next report
                        // covers only the period since now.
                        wifiMonitor.i = 0L;
                        wifiMonitor.k = 0L;
                        wifiMonitor.j = 0L;
                        w0.m_2 timer = wifiMonitor.f;
                        timer.a.clear();
                        timer.c = -1;
                        timer.d = 0;
                        timer.e = 0;
                        break;
                    }
                }
                return;
            }
            case 12 -> {
                AddScriptActivity addScriptActivity = (AddScriptActivity) this.target;
                EditText editText = addScriptActivity.scriptInput;
                editText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) addScriptActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            case 13 -> {
                // Codes 13 to 20 show the same short toast on the activity each target carries.
                ScriptResponseCallback scriptFailCallback2 = (ScriptResponseCallback) this.target;
                Toast.makeText(scriptFailCallback2.activity, "数据解析失败", Toast.LENGTH_SHORT).show();
                return;
            }
            case 14 -> {
                ScriptResponseCallback scriptFailCallback = (ScriptResponseCallback) this.target;
                Toast.makeText(scriptFailCallback.activity, "数据解析失败", Toast.LENGTH_SHORT).show();
                return;
            }
            case 15 -> {
                n_2 holder = (n_2) this.target;
                Toast.makeText((AiCustomizeScriptsActivity) holder.e, "数据解析失败", Toast.LENGTH_SHORT).show();
                return;
            }
            case 16 -> {
                ScriptResponseHandler finalFailCallback = (ScriptResponseHandler) this.target;
                Toast.makeText(finalFailCallback.activity, "数据解析失败", Toast.LENGTH_SHORT).show();
                return;
            }
            case 17 -> {
                app.core2.CallbackDispatcher dispatcher = (app.core2.CallbackDispatcher) this.target;
                Toast.makeText((AiProductDescScriptsActivity) dispatcher.payload, "数据解析失败", Toast.LENGTH_SHORT).show();
                return;
            }
            case 18 -> {
                app.core2.CallbackDispatcher dispatcher = (app.core2.CallbackDispatcher) this.target;
                Toast.makeText((AiPromotionScriptsActivity) dispatcher.payload, "数据解析失败", Toast.LENGTH_SHORT).show();
                return;
            }
            case 19 -> {
                app.core2.CallbackDispatcher dispatcher = (app.core2.CallbackDispatcher) this.target;
                Toast.makeText((AiRoomMsgScriptsActivity) dispatcher.payload, "数据解析失败", Toast.LENGTH_SHORT).show();
                return;
            }
            case 20 -> {
                app.core2.CallbackDispatcher dispatcher = (app.core2.CallbackDispatcher) this.target;
                Toast.makeText((AiTransitionScriptsActivity) dispatcher.payload, "数据解析失败", Toast.LENGTH_SHORT).show();
                return;
            }
            case 21 -> {
                BaseAudioScriptsActivity baseAudioScriptsActivity = (BaseAudioScriptsActivity) this.target;
                EditText editText = baseAudioScriptsActivity.tagSearchInput;
                editText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) baseAudioScriptsActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            case 22 -> {
                app.core.DialogBuilder dialogBuilder = (app.core.DialogBuilder) this.target;
                // The static index is reset before refreshAudioState(), so the refresh sees -1.
                BaseAudioScriptsActivity.generatedIndex = -1;
                ((BaseAudioScriptsActivity) dialogBuilder.data).refreshAudioState();
                return;
            }
            case 23 -> {
                int unused = DeviceCheckActivity.NONE;
                DeviceCheckActivity deviceCheckActivity = (DeviceCheckActivity) this.target;
                deviceCheckActivity.stopRecording();
                return;
            }
            case 24 -> {
                InteractionThankfulActivity interactionThankfulActivity = (InteractionThankfulActivity) this.target;
                // The scroll view is shown and the list hidden, then each group is rendered with
                // its own key.
                interactionThankfulActivity.scrollView.setVisibility(View.VISIBLE);
                interactionThankfulActivity.listLayout.setVisibility(View.GONE);
                interactionThankfulActivity.renderItems(interactionThankfulActivity.giftNameContainer, interactionThankfulActivity.giftNames, "withNameGift");
                interactionThankfulActivity.renderItems(interactionThankfulActivity.noGiftNameContainer, interactionThankfulActivity.noGiftNames, "withoutNameGift");
                interactionThankfulActivity.renderItems(interactionThankfulActivity.likeNameContainer, interactionThankfulActivity.likeNames, "withNameLike");
                interactionThankfulActivity.renderItems(interactionThankfulActivity.noLikeNameContainer, interactionThankfulActivity.noLikeNames, "withoutNameLike");
                return;
            }
            case 25 -> {
                InteractionWelcomeActivity interactionWelcomeActivity = (InteractionWelcomeActivity) this.target;
                interactionWelcomeActivity.scrollView.setVisibility(View.VISIBLE);
                interactionWelcomeActivity.listLayout.setVisibility(View.GONE);
                interactionWelcomeActivity.renderItems(interactionWelcomeActivity.nameContainer, interactionWelcomeActivity.names, "withName");
                interactionWelcomeActivity.renderItems(interactionWelcomeActivity.noNameContainer, interactionWelcomeActivity.noNames, "withoutName");
                return;
            }
            case 26 -> {
                int unused = RecordVoiceActivity.STATE_IDLE;
                MediaPlayer mediaPlayer = (MediaPlayer) this.target;
                mediaPlayer.start();
                Log.d("RecordVoiceActivity", "开始播放试听音频");
                return;
            }
            case 27 -> {
                app.core2.CallbackDispatcher dispatcher = (app.core2.CallbackDispatcher) this.target;
                ReferenceQaActivity openApiBundle = (ReferenceQaActivity) dispatcher.payload;
                openApiBundle.listView.setVisibility(View.VISIBLE);
                openApiBundle.loadingView.setVisibility(View.GONE);
                JSONArray jsonData = openApiBundle.qaItems;
                ReferenceQaAdapter adapter = new ReferenceQaAdapter(openApiBundle, jsonData, 0);
                // emptyView is shown by the list when qaItems has no entries.
                openApiBundle.listView.setEmptyView(openApiBundle.emptyView);
                openApiBundle.listView.setAdapter(adapter);
                return;
            }
            case 28 -> {
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                // The account fetch runs on whatever thread runs this task. Its result reaches the
                // UI through runOnUiThread.
                boolean fetchResult = AppUtils.fetchAccountInfo(settingsActivity);
                // is_expired defaults to true when the preference is missing.
                app.core3.Logger.debug("SettingsActivity", "是否过期：" + settingsActivity.getSharedPreferences("account_info", Context.MODE_PRIVATE).getBoolean("is_expired", true));
                settingsActivity.runOnUiThread(new SettingsUpdateTask(settingsActivity, fetchResult, 0));
                return;
            }
            default -> {
                // Every code not listed above, including negative ones, lands here.
                app.core2.CallbackDispatcher dispatcher = (app.core2.CallbackDispatcher) this.target;
                Toast.makeText((SettingsActivity) dispatcher.payload, "日志文件上传成功", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
