package app.task;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.profileinstaller.ProfileInstallerInitializer;

import app.audio.rewrite.AudioResult;
import app.core2.CallbackDispatcher;
import app.core3.AppUtils;
import app.core3.Logger;
import app.ui.BaseAudioScriptsActivity;
import app.ui.ProductTemplateRemover;
import app.ui.ScriptResponseCallback;
import app.ui.ScriptResponseHandler;
import app.ui.StoreTemplateRemover;

import B.b_2;

import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;
import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;
import com.garrato.af_pub.activity.AiProductDescScriptsActivity;
import com.garrato.af_pub.activity.AiPromotionScriptsActivity;
import com.garrato.af_pub.activity.AiRoomMsgScriptsActivity;
import com.garrato.af_pub.activity.AiTransitionScriptsActivity;
import com.garrato.af_pub.activity.ProductTempActivity;
import com.garrato.af_pub.activity.RecordVoiceActivity;
import com.garrato.af_pub.activity.ReferenceQaActivity;
import com.garrato.af_pub.activity.StoreTempActivity;
import com.garrato.af_pub.activity.TranscriptScriptActivity;
import com.garrato.af_pub.activity.VoiceActivity;
import com.garrato.af_pub.utils.ProductTemplateManager;
import app.core3.StoreTemplateRepository;

import app.core2.M_2;
import app.core2.O_2;

import app.playback.B_2;

import i0.f_2;
import i0.r_2;
import i0.w_2;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import m0.A_2;
import m0.G_2;
import m0.W_2;
import m0.a0_2;
import m0.c0_2;
import m0.s_2;
import m0.z_2;

import notice.ToastCallback;

import org.json.JSONException;

import app.shared.ScriptPolishCallback;

import app.core3.SearchTextWatcher;

/**
 * Runs one of many small tasks chosen by kind. The target and payload are cast to the types that
 * kind expects, so a mismatch throws ClassCastException at run time.
 */
public final class ActionRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * The kind is fixed at construction, so an instance always runs the same branch.
     */
    public ActionRunnable(Object builderOwnerClass, int aidl, Object builderParam) {
        this.kind = aidl;
        this.target = builderOwnerClass;
        this.payload = builderParam;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((b_2) this.target).h((Typeface) this.payload);
                return;
            case 1: {
                B_2 hiddenUseBuilder = (B_2) this.target;
                Runnable mainTask = (Runnable) this.payload;
                // getClass() throws NullPointerException on a null target before the task runs.
                hiddenUseBuilder.getClass();
                // The finally block runs a() whether mainTask returns or throws; any exception
                // still propagates to the caller.
                try {
                    mainTask.run();
                    return;
                } finally {
                    hiddenUseBuilder.a();
                }
            }
            case 2:
                // The audio manager is stored before payload.c() is called.
                g0.c_2.a = (AudioManager) ((Context) this.target).getSystemService("audio");
                ((f_2) this.payload).c();
                return;
            case 3: {
                i0.c_2 defaultBuilder = (i0.c_2) this.target;
                s_2 newStore = (s_2) this.payload;
                Object oldStore = defaultBuilder.f_3;
                // The new state is computed from the old one through apply, and the notifier
                // carries that result.
                defaultBuilder.f_3 = newStore.apply(oldStore);
                i0.b_2 notifier = new i0.b_2(defaultBuilder, defaultBuilder.f_3, 1);
                w_2 handlerWrapper = (w_2) defaultBuilder.c;
                // The notifier is posted only while the handler's looper thread is alive. Once
                // that thread has ended, the change is kept but not announced.
                if (handlerWrapper.a.getLooper().getThread().isAlive()) {
                    handlerWrapper.c(notifier);
                }
                return;
            }
            case 4: {
                r_2 mainBuilder = (r_2) this.target;
                mainBuilder.getClass();
                IntentFilter mainTask2 = new IntentFilter();
                // The receiver holds mainBuilder, so mainBuilder stays reachable for as long as
                // the receiver is registered.
                mainTask2.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                g.s_2 receiver = new g.s_2(1, mainBuilder);
                Context context = (Context) this.payload;
                context.registerReceiver(receiver, mainTask2);
                return;
            }
            case 5: {
                r_2 callback = (r_2) ((g.s_2) this.target).b;
                callback.getClass();
                Context context = (Context) this.payload;
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                // stays 8 for connection types that are not mapped below
                int networkType = 8;
                detect:
                {
                    // With no ConnectivityManager, or when reading the active network throws
                    // SecurityException, the result is 0.
                    if (connectivityManager == null) {
                        networkType = 0;
                        break detect;
                    }
                    NetworkInfo activeNetworkInfo;
                    try {
                        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    } catch (SecurityException e) {
                        networkType = 0;
                        break detect;
                    }
                    // No active network, or one that is not connected, gives 1.
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                        networkType = 1;
                        break detect;
                    }
                    int type = activeNetworkInfo.getType();
                    // Types 1, 6 and 9 are ConnectivityManager WIFI, WIMAX and ETHERNET.
                    if (type == 1) {
                        networkType = 2;
                        break detect;
                    }
                    if (type == 6) {
                        networkType = 5;
                        break detect;
                    }
                    if (type == 9) {
                        networkType = 7;
                        break detect;
                    }
                    // Only types 0, 4 and 5, the mobile types, are examined further; anything else
                    // keeps 8.
                    if (type != 0 && type != 4 && type != 5) {
                        break detect;
                    }
                    // mobile connections are told apart by their subtype
                    switch (activeNetworkInfo.getSubtype()) {
                        // These are TelephonyManager network types. GPRS and EDGE (1, 2) give 3,
                        // LTE (13) gives 5 and IWLAN (18) gives 2. NR (20) gives 9 only on API 29
                        // or later, else 0. Unknown subtypes give 6.
                        case 1:
                        case 2:
                            networkType = 3;
                            break;
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 14:
                        case 15:
                        case 17:
                            networkType = 4;
                            break;
                        case 13:
                            networkType = 5;
                            break;
                        case 18:
                            networkType = 2;
                            break;
                        case 20:
                            networkType = Build.VERSION.SDK_INT >= 29 ? 9 : 0;
                            break;
                        default:
                            networkType = 6;
                            break;
                    }
                }
                // On API 31 and later an LTE result goes through the telephony callback instead of
                // being reported directly. A RuntimeException on that path still reports 5.
                if (Build.VERSION.SDK_INT >= 31 && networkType == 5) {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                        telephonyManager.getClass();
                        i0.p_2 displayInfoCallback = new i0.p_2(callback);
                        telephonyManager.registerTelephonyCallback(callback.a, displayInfoCallback);
                        telephonyManager.unregisterTelephonyCallback(displayInfoCallback);
                    } catch (RuntimeException e) {
                        callback.c(5);
                    }
                } else {
                    callback.c(networkType);
                }
                return;
            }
            case 6: {
                Handler mHandler;
                ((ProfileInstallerInitializer) this.target).getClass();

                mHandler = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        ? k1.h.a(Looper.getMainLooper())
                        : new Handler(Looper.getMainLooper());

                // The delay is 5000 ms plus 0 to 999 ms, so 5000 to 5999 ms.
                int random = new Random().nextInt(Math.max(1000, 1));
                mHandler.postDelayed(new g.h((Context) this.payload, 1), 5000 + random);
                return;
            }
            case 7: {
                int mainTask4 = AiAfterSaleScriptsActivity.defaultValue;

                AiAfterSaleScriptsActivity activity = (AiAfterSaleScriptsActivity) this.target;
                activity.getClass();
                EditText editText = (EditText) this.payload;
                // Focus is requested first because showSoftInput acts only on the focused view.
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");

                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            case 8:
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(((ScriptResponseCallback) this.target).activity, (String) this.payload, 0).show();
                return;
            case 9:
                Toast.makeText(((ScriptResponseCallback) this.target).activity, (String) this.payload, 0).show();
                return;
            case 10: {
                int mainTra = AiCustomizeScriptsActivity.defaultIndex;

                AiCustomizeScriptsActivity mainActivity = (AiCustomizeScriptsActivity) this.target;
                mainActivity.getClass();

                EditText mInput = (EditText) this.payload;
                mInput.requestFocus();
                InputMethodManager mManager = (InputMethodManager) mainActivity.getSystemService("input_method");

                mManager.showSoftInput(mInput, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            case 11:
                Toast.makeText(((ScriptPolishCallback) this.target).activity, (String) this.payload, 0).show();
                return;
            case 12:
                Toast.makeText(((ScriptResponseHandler) this.target).activity, (String) this.payload, 0).show();
                return;
            case 13:
                Toast.makeText((AiProductDescScriptsActivity) ((CallbackDispatcher) this.target).payload,
                        (String) this.payload, 0).show();
                return;
            case 14:
                Toast.makeText((AiPromotionScriptsActivity) ((CallbackDispatcher) this.target).payload,
                        (String) this.payload, 0).show();
                return;
            case 15: {
                CallbackDispatcher mainGenerator = (CallbackDispatcher) this.target;
                mainGenerator.getClass();

                int mainTag = AiRoomMsgScriptsActivity.REQUEST_CODE;

                AiRoomMsgScriptsActivity mainRoom = (AiRoomMsgScriptsActivity) mainGenerator.payload;

                // The loading indicator is hidden before the failure toast appears.
                mainRoom.hideLoading();
                Toast.makeText(mainRoom, "生成失败: " + ((String) this.payload), 0).show();
                return;
            }
            case 16:
                Toast.makeText((AiTransitionScriptsActivity) ((CallbackDispatcher) this.target).payload,
                        (String) this.payload, 0).show();
                return;
            case 17: {
                BaseAudioScriptsActivity mainAudioScripts = (BaseAudioScriptsActivity) this.target;
                mainAudioScripts.getClass();

                AudioResult audioResult = (AudioResult) this.payload;

                if (audioResult.insufficientQuota) {
                    // 点数不足
                    Toast.makeText(mainAudioScripts,
                            "语音点数不足，无法生成语音,建议您及时补足语音点数。",
                            Toast.LENGTH_SHORT).show();
                } else {
                    //下载文件错误
                    Toast.makeText(mainAudioScripts,
                            "智能语音生成失败，若此错误长期存在，请联系售后人员",
                            Toast.LENGTH_SHORT).show();
                }
                // The log entry is written in both cases, after the toast.
                Logger.error("BaseAudioScriptsActivity", "Download audio file failed, insufficient voice credit ? "
                        + audioResult.insufficientQuota);
                // generatedIndex is reset to -1 before refreshAudioState runs.
                BaseAudioScriptsActivity.generatedIndex = -1;
                mainAudioScripts.refreshAudioState();
                return;
            }
            case 18: {
                SearchTextWatcher mainWatcher = (SearchTextWatcher) this.target;
                mainWatcher.getClass();

                // The text is trimmed, so surrounding spaces never reach performSearch.
                String mQueryS = ((Editable) this.payload).toString().trim();

                BaseAudioScriptsActivity currentActivity = (BaseAudioScriptsActivity) mainWatcher.host;
                // 2. 更新BaseAudioScriptsActivity中的搜索关键词
                currentActivity.searchQuery = mQueryS;
                // 3. 调用BaseAudioScriptsActivity的搜索方法
                currentActivity.performSearch();
                return;
            }
            case 19:
                Toast.makeText(((ToastCallback) this.target).context, (String) this.payload, 0).show();
                return;
            case 20: {
                int mainIndex = ProductTempActivity.DEFAULT_PLATFORM_INDEX;
                ProductTempActivity mainActivity2 = (ProductTempActivity) this.target;
                mainActivity2.getClass();

                // Only the dialog is shown here. Any removal is left to the ProductTemplateRemover
                // built with the payload template.
                AppUtils.showConfirmDialog(mainActivity2, "提示",
                        "现有的某些商品描述话术和文字消息可能不再适用，是否删除此前基于该商品生成的话术？",
                        "删除", "保留", new ProductTemplateRemover(mainActivity2,
                                (ProductTemplateManager.ProductTemplate) this.payload, 1), null
                );
                return;
            }
            case 21: {
                RecordVoiceActivity recordVoice = (RecordVoiceActivity) ((android.support.v4.media.session.p_2) this.target).c;
                // The clone flag is cleared before the loading view is dismissed.
                recordVoice.isCloneInProgress = false;
                recordVoice.dismissLoading();
                Toast.makeText(recordVoice, "克隆失败: " + ((String) this.payload), 0).show();
                return;
            }
            case 22: {
                ReferenceQaActivity referenceQaActivity = (ReferenceQaActivity) ((CallbackDispatcher) this.target).payload;
                // 8 and 0 are View.GONE and View.VISIBLE: the loading view is hidden and the error
                // view shown.
                referenceQaActivity.loadingView.setVisibility(8);
                referenceQaActivity.errorView.setVisibility(0);
                Toast.makeText(referenceQaActivity,
                        "JSON解析错误: " + ((JSONException) this.payload).getMessage(), 0
                ).show();
                return;
            }
            case 23: {
                ReferenceQaActivity reference2 = (ReferenceQaActivity) ((CallbackDispatcher) this.target).payload;
                reference2.loadingView.setVisibility(8);
                reference2.errorView.setVisibility(0);
                Toast.makeText(reference2, (String) this.payload, 0).show();
                return;
            }
            case 24: {
                StoreTempActivity activity22 = (StoreTempActivity) this.target;
                activity22.getClass();

                AppUtils.showConfirmDialog(activity22, "提示",
                        "现有的某些开场/转场话术可能不再适用了，是否删除此前基于该店铺生成的开场/转场话术？",
                        "删除", "保留",
                        new StoreTemplateRemover(activity22,
                                (StoreTemplateRepository.StoreTemplate) this.payload, 1), null
                );
                return;
            }
            case 25:
                Toast.makeText((TranscriptScriptActivity) ((CallbackDispatcher) this.target).payload,
                        (String) this.payload, 0).show();
                return;
            case 26: {
                VoiceActivity voiceActivity = (VoiceActivity) ((CallbackDispatcher) this.target).payload;
                // On a parse error the refresh button is hidden. On other failures (kind 27) the
                // button stays visible and the bottom layout is shown instead.
                voiceActivity.scrollView.setVisibility(8);
                voiceActivity.errorView.setVisibility(0);
                voiceActivity.refreshButton.setVisibility(8);
                Toast.makeText(voiceActivity,
                        "JSON解析错误: " + ((JSONException) this.payload).getMessage(), 0
                ).show();
                return;
            }
            case 27: {
                VoiceActivity voiceActivityOne = (VoiceActivity) ((CallbackDispatcher) this.target).payload;
                voiceActivityOne.scrollView.setVisibility(8);
                voiceActivityOne.bottomLayout.setVisibility(0);
                voiceActivityOne.refreshButton.setVisibility(0);
                Toast.makeText(voiceActivityOne, (String) this.payload, 0).show();
                return;
            }
            case 28: {
                A_2 infoSupplier = (A_2) this.target;
                h1.w_2 timelineWindow = (h1.w_2) this.payload;
                // Subtracts c from E. The update below is applied only once E is back to 0.
                infoSupplier.E -= timelineWindow.c;
                // When d is set, F takes e and G is set. Both keep their values across calls until
                // E reaches 0.
                if (timelineWindow.d) {
                    infoSupplier.F = timelineWindow.e;
                    infoSupplier.G = true;
                }
                if (infoSupplier.E == 0) {
                    O_2 timeline = ((W_2) timelineWindow.f).a;
                    // Going from a non-empty to an empty timeline resets a0 to -1 and b0 to 0.
                    if (!infoSupplier.Z.a.p() && timeline.p()) {
                        infoSupplier.a0 = -1;
                        infoSupplier.b0 = 0L;
                    }
                    if (!timeline.p()) {
                        List asList = Arrays.asList(((c0_2) timeline).h);
                        // The timeline's h array and p must have the same length. Entry j of p
                        // receives element j.
                        i0.a_2.i(asList.size() == infoSupplier.p.size());
                        for (int j = 0; j < asList.size(); j++) {
                            ((z_2) infoSupplier.p.get(j)).b = (O_2) asList.get(j);
                        }
                    }
                    boolean positionDiscontinuity = true;
                    // -9223372036854775807L marks an unset time
                    long discontinuityPositionUs;
                    if (infoSupplier.G) {
                        // The same b and the same position d as the current Z mean no
                        // discontinuity is reported.
                        if (((W_2) timelineWindow.f).b.equals(infoSupplier.Z.b) && ((W_2) timelineWindow.f).d == infoSupplier.Z.s) {
                            positionDiscontinuity = false;
                        }
                        if (positionDiscontinuity) {
                            if (!timeline.p() && !((W_2) timelineWindow.f).b.b()) {
                                W_2 playbackInfo = (W_2) timelineWindow.f;
                                t0.A_2 periodId = playbackInfo.b;
                                long positionUs = playbackInfo.d;
                                Object periodUid = periodId.a;
                                M_2 period = infoSupplier.o;
                                timeline.g(periodUid, period);
                                // For a non-empty timeline whose period id has b() false, the
                                // position is shifted by the period's e value.
                                discontinuityPositionUs = positionUs + period.e;
                            } else {
                                discontinuityPositionUs = ((W_2) timelineWindow.f).d;
                            }
                        } else {
                            discontinuityPositionUs = -9223372036854775807L;
                        }
                    } else {
                        discontinuityPositionUs = -9223372036854775807L;
                        positionDiscontinuity = false;
                    }
                    // G is cleared so the next batch does not reuse this discontinuity flag.
                    infoSupplier.G = false;
                    infoSupplier.Z((W_2) timelineWindow.f, 1, positionDiscontinuity, infoSupplier.F, discontinuityPositionUs, -1);
                }
                return;
            }
            default: {
                a0_2 message = (a0_2) this.payload;
                G_2 playerMessage = (G_2) this.target;
                playerMessage.getClass();
                try {
                    if (false) {
                        throw (m0.n_2) null;
                    }
                    synchronized (message) {
                    }
                    // message.a(true) runs in finally, whether or not delivery through message.a.b
                    // throws.
                    try {
                        message.a.b(message.c, message.d);
                    } finally {
                        message.a(true);
                    }
                    return;
                } catch (m0.n_2 playbackException) {
                    i0.a_2.n("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", playbackException);
                    throw new RuntimeException(playbackException);
                }
            }
        }
    }
}
