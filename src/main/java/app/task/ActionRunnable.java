/*
 * Runs one of several small UI actions picked by an integer kind, using a target object and a
 * payload whose types depend on that kind. Depending on the kind it shows the soft keyboard for an
 * EditText, shows a short toast, hides loading or list views after a failure, resets audio
 * generation state, forwards search text, or asks whether to delete scripts built from a template.
 * run() casts target and payload for the chosen case, so whoever builds the object must pair them
 * correctly, or run() throws ClassCastException. The actions touch views and toasts, which Android
 * requires on the main thread.
 */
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


import app.audio.rewrite.AudioResult;
import app.core2.CallbackDispatcher;
import app.core3.AppUtils;
import app.core3.Logger;
import app.ui.BaseAudioScriptsActivity;
import app.ui.ProductTemplateRemover;
import app.ui.ScriptResponseCallback;
import app.ui.ScriptResponseHandler;
import app.ui.StoreTemplateRemover;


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




import java.util.Arrays;
import java.util.List;
import java.util.Random;



import org.json.JSONException;

import app.shared.ScriptPolishCallback;

import app.core3.SearchTextWatcher;

public final class ActionRunnable implements Runnable {

    /**
     * Selects the case in run(): the handled values are 7 to 18 and 20 to 27, and any other value,
     * 19 included, makes run() return without doing anything.
     */
    public final int kind;
    /**
     * Cast per kind to an activity, a ScriptResponseCallback, ScriptPolishCallback,
     * ScriptResponseHandler, CallbackDispatcher, SearchTextWatcher or another holder object; for
     * CallbackDispatcher kinds the activity itself sits in the dispatcher's payload field.
     */
    public final Object target;
    /**
     * Per kind this is an EditText, a message String, an AudioResult, an Editable, a product or
     * store template, or a JSONException.
     */
    public final Object payload;

    /**
     * Arguments come in the order target, kind, payload, not in field order; nothing is checked
     * here, so a wrong pairing only fails later, when run() casts.
     */
    public ActionRunnable(Object builderOwnerClass, int aidl, Object builderParam) {
        this.kind = aidl;
        this.target = builderOwnerClass;
        this.payload = builderParam;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 7: {
                int mainTask4 = AiAfterSaleScriptsActivity.defaultValue;

                AiAfterSaleScriptsActivity activity = (AiAfterSaleScriptsActivity) this.target;
                activity.getClass();
                EditText editText = (EditText) this.payload;
                // showSoftInput usually has no effect on a view that lacks focus, so focus is
                // requested first; case 10 repeats this for the customize screen.
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");

                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            case 8:
                // The context comes from the callback's activity field; duration 0 is
                // Toast.LENGTH_SHORT, as in every toast below that passes 0.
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
                // Here the CallbackDispatcher's own payload field holds the activity, while this
                // object's payload holds the message text.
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

                // The loading indicator is hidden before the toast so a failed generation does not
                // leave it on screen; the message gets the prefix "生成失败: " (generation failed).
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
                // Logged in both branches, with the quota flag, so the log tells which of the two
                // toasts was shown.
                Logger.error("BaseAudioScriptsActivity", "Download audio file failed, insufficient voice credit ? "
                        + audioResult.insufficientQuota);
                // generatedIndex is static, so setting it to -1 applies to every
                // BaseAudioScriptsActivity instance; refreshAudioState runs after the index is
                // cleared.
                BaseAudioScriptsActivity.generatedIndex = -1;
                mainAudioScripts.refreshAudioState();
                return;
            }
            case 18: {
                SearchTextWatcher mainWatcher = (SearchTextWatcher) this.target;
                mainWatcher.getClass();

                // Trims the typed text, so an input of "  shoes " is stored and searched as
                // "shoes".
                String mQueryS = ((Editable) this.payload).toString().trim();

                BaseAudioScriptsActivity currentActivity = (BaseAudioScriptsActivity) mainWatcher.host;
                // 2. 更新BaseAudioScriptsActivity中的搜索关键词
                currentActivity.searchQuery = mQueryS;
                // 3. 调用BaseAudioScriptsActivity的搜索方法
                currentActivity.performSearch();
                return;
            }
            case 20: {
                int mainIndex = ProductTempActivity.DEFAULT_PLATFORM_INDEX;
                ProductTempActivity mainActivity2 = (ProductTempActivity) this.target;
                mainActivity2.getClass();

                // Asks whether to delete scripts built from the changed product template; the
                // remover gets the activity, the template and the int 1, and the argument after it
                // is null.
                AppUtils.showConfirmDialog(mainActivity2, "提示",
                        "现有的某些商品描述话术和文字消息可能不再适用，是否删除此前基于该商品生成的话术？",
                        "删除", "保留", new ProductTemplateRemover(mainActivity2,
                                (ProductTemplateManager.ProductTemplate) this.payload, 1), null
                );
                return;
            }
            case 21: {
                // The activity is read from field c of the target; the in-progress flag is cleared
                // and loading dismissed before the toast prefixed "克隆失败: " (clone failed).
                RecordVoiceActivity recordVoice = (RecordVoiceActivity) ((android.support.v4.media.session.p_2) this.target).c;
                recordVoice.isCloneInProgress = false;
                recordVoice.dismissLoading();
                Toast.makeText(recordVoice, "克隆失败: " + ((String) this.payload), 0).show();
                return;
            }
            case 22: {
                ReferenceQaActivity referenceQaActivity = (ReferenceQaActivity) ((CallbackDispatcher) this.target).payload;
                // 8 is View.GONE and 0 is View.VISIBLE, so the list gives way to the empty view;
                // case 23 does the same, but shows the plain message instead of the JSON error
                // text.
                referenceQaActivity.listView.setVisibility(8);
                referenceQaActivity.emptyView.setVisibility(0);
                Toast.makeText(referenceQaActivity,
                        "JSON解析错误: " + ((JSONException) this.payload).getMessage(), 0
                ).show();
                return;
            }
            case 23: {
                ReferenceQaActivity reference2 = (ReferenceQaActivity) ((CallbackDispatcher) this.target).payload;
                reference2.listView.setVisibility(8);
                reference2.emptyView.setVisibility(0);
                Toast.makeText(reference2, (String) this.payload, 0).show();
                return;
            }
            case 24: {
                StoreTempActivity activity22 = (StoreTempActivity) this.target;
                activity22.getClass();

                // Same flow as case 20 for a store template, asking about opening and transition
                // scripts and passing a StoreTemplateRemover built with 1.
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
                // On a JSON error the content and refresh button are hidden and the empty view
                // shown, whereas case 27 shows the bottom layout and keeps the refresh button
                // visible so the user can retry.
                voiceActivity.scrollView.setVisibility(8);
                voiceActivity.emptyView.setVisibility(0);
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
        }
    }
}
