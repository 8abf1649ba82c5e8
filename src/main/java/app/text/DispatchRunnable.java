/*
 * Runnable that bundles many small UI and playback steps into one class, picked by an integer code
 * and applied to one target object. Callers build it with a code and the matching target, then
 * post or run it. run switches on the code, casts the target to the type that case expects and
 * does one step. Steps include focusing an input and opening the keyboard, showing a toast,
 * rendering lists, starting playback and refreshing account state. Codes without their own case
 * fall to the default branch, which shows an upload-success toast.
 */
package app.text;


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


import app.core3.AppUtils;
import app.settings.ReferenceQaAdapter;
import app.ui.BaseAudioScriptsActivity;
import app.ui.ScriptResponseCallback;
import app.ui.ScriptResponseHandler;
import app.ui.SettingsUpdateTask;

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


import java.nio.MappedByteBuffer;
import java.util.ArrayDeque;
import java.util.Locale;

import org.json.JSONArray;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run; any value without its own case, for example 0 or 15, takes the
     * default branch.
     */
    public final int code;

    /**
     * Object acted on; its runtime type must match what the chosen case casts it to, or run throws
     * ClassCastException. Several cases expect a wrapper whose payload or data field holds the
     * activity.
     */
    public final Object target;

    public DispatchRunnable(int code, Object target) {
        this.code = code;
        this.target = target;
    }


    @Override
    public final void run() {
        switch (this.code) {
            case 5 -> {
                ((app.playback.BaseActivity) this.target).invalidateOptionsMenu();
                return;
            }
            case 12 -> {
                AddScriptActivity addScriptActivity = (AddScriptActivity) this.target;
                EditText editText = addScriptActivity.scriptInput;
                // Focus is requested before showSoftInput because the input method manager only
                // opens the keyboard for the view that currently has focus.
                editText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) addScriptActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            case 13 -> {
                ScriptResponseCallback scriptFailCallback2 = (ScriptResponseCallback) this.target;
                // Cases 13 and 14 do the same thing: a short toast reading "data parsing failed"
                // on the callback's activity.
                Toast.makeText(scriptFailCallback2.activity, "数据解析失败", Toast.LENGTH_SHORT).show();
                return;
            }
            case 14 -> {
                ScriptResponseCallback scriptFailCallback = (ScriptResponseCallback) this.target;
                Toast.makeText(scriptFailCallback.activity, "数据解析失败", Toast.LENGTH_SHORT).show();
                return;
            }
            case 16 -> {
                ScriptResponseHandler finalFailCallback = (ScriptResponseHandler) this.target;
                Toast.makeText(finalFailCallback.activity, "数据解析失败", Toast.LENGTH_SHORT).show();
                return;
            }
            case 17 -> {
                app.core2.CallbackDispatcher dispatcher = (app.core2.CallbackDispatcher) this.target;
                // Cases 17 through 20 differ only in the activity type the dispatcher payload is
                // cast to; each shows the same parse-failure toast.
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
                // Same focus-then-keyboard sequence as case 12, here for the tag search field.
                editText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) baseAudioScriptsActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            case 22 -> {
                app.core.DialogBuilder dialogBuilder = (app.core.DialogBuilder) this.target;
                // The static index is reset to -1 before refreshAudioState, so the refresh already
                // sees the cleared value; the activity comes from the builder's data field.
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
                // The scroll view is shown and the list layout hidden, then four groups are
                // rendered, each from a container, its list of names and a distinct key string.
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
                // Same pattern as case 24 but with only two groups, named and unnamed.
                interactionWelcomeActivity.scrollView.setVisibility(View.VISIBLE);
                interactionWelcomeActivity.listLayout.setVisibility(View.GONE);
                interactionWelcomeActivity.renderItems(interactionWelcomeActivity.nameContainer, interactionWelcomeActivity.names, "withName");
                interactionWelcomeActivity.renderItems(interactionWelcomeActivity.noNameContainer, interactionWelcomeActivity.noNames, "withoutName");
                return;
            }
            case 26 -> {
                int unused = RecordVoiceActivity.STATE_IDLE;
                // Here the target is the MediaPlayer itself and start is called directly, so the
                // player must already be prepared; the log text means "start playing preview
                // audio".
                MediaPlayer mediaPlayer = (MediaPlayer) this.target;
                mediaPlayer.start();
                Log.d("RecordVoiceActivity", "开始播放试听音频");
                return;
            }
            case 27 -> {
                app.core2.CallbackDispatcher dispatcher = (app.core2.CallbackDispatcher) this.target;
                ReferenceQaActivity openApiBundle = (ReferenceQaActivity) dispatcher.payload;
                openApiBundle.listView.setVisibility(View.VISIBLE);
                openApiBundle.listView.setVisibility(View.GONE);
                // The adapter is built from the activity's stored recommendations array, and the
                // empty view is set before the adapter, so an empty array shows that view.
                JSONArray jsonData = openApiBundle.recommendations;
                ReferenceQaAdapter adapter = new ReferenceQaAdapter(openApiBundle, jsonData, 0);
                openApiBundle.listView.setEmptyView(openApiBundle.emptyView);
                openApiBundle.listView.setAdapter(adapter);
                return;
            }
            case 28 -> {
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                // The account fetch runs on whatever thread executes this runnable; its boolean
                // result goes to SettingsUpdateTask through runOnUiThread, which posts it unless
                // already on the UI thread.
                boolean fetchResult = AppUtils.fetchAccountInfo(settingsActivity);
                // Logs the stored is_expired flag, which reads as true when the preference was
                // never written.
                app.core3.Logger.debug("SettingsActivity", "是否过期：" + settingsActivity.getSharedPreferences("account_info", Context.MODE_PRIVATE).getBoolean("is_expired", true));
                settingsActivity.runOnUiThread(new SettingsUpdateTask(settingsActivity, fetchResult, 0));
                return;
            }
            default -> {
                app.core2.CallbackDispatcher dispatcher = (app.core2.CallbackDispatcher) this.target;
                // Default branch: expects a dispatcher whose payload is a SettingsActivity and
                // shows "log file uploaded successfully".
                Toast.makeText((SettingsActivity) dispatcher.payload, "日志文件上传成功", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
