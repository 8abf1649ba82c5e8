/*
 * Drives the pre-launch flow for a plan. showGenerating puts up one shared, non-cancelable loading
 * dialog and starts LaunchTask on a new thread with a main-looper Handler. showWarning turns a bit
 * mask of warnings into one titled message per call: it handles the highest-priority set bit,
 * clears it and passes the remaining mask on through AudioDownloadTask. When no bit in 0x7f is
 * set, it posts FlagTask instead.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;

import app.core.DialogBuilder;
import app.core3.AppUtils;
import com.garrato.af_pub.plans.PlanDetails;

public abstract class GenerationDialogs {
    public static void showGenerating(Activity activity, PlanDetails plan, PlanActionHandler actionHandler, boolean z) {
        Dialog dialog = AppUtils.dialog;
        // The dialog lives in the static AppUtils.dialog, so a call made while one is already
        // showing reuses it instead of stacking a second one.
        if (dialog == null || !dialog.isShowing()) {
            DialogBuilder builder = new DialogBuilder(activity);
            builder.setCustomView(LayoutInflater.from(activity).inflate(2131427428, null));
            AppUtils.dialog = builder.createDialog();
            AppUtils.dialog.setCancelable(false);
            AppUtils.dialog.setCanceledOnTouchOutside(false);
            if (AppUtils.dialog.getWindow() != null) {
                AppUtils.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
            AppUtils.dialog.show();
        }
        // The Handler is bound to the main looper so that work from the background LaunchTask can
        // be posted back to the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new LaunchTask(activity, z, plan, handler, actionHandler, 0)).start();
    }

    public static void showWarning(int warningFlags, Activity activity, Handler handler, PlanActionHandler actionHandler) {
        String title = "";
        String msg = "";
        // Only bits 0x01 to 0x40 count as warnings, so a mask of 0x80 alone masks to 0 and is
        // treated as having none.
        if ((warningFlags & 0x7f) == 0) {
            // 没有警告，直接跳过
            handler.post(new FlagTask(actionHandler, 1));
            return;
        } else if ((warningFlags & 1) != 0) {
            msg = "当前的直播话术条数过少。如果您计划在直播间使用AI语音，建议您先补足话术再开播，否则将出现大量重复的语音，甚至完全无法播放AI语音";
            title = "直播话术不足";
            warningFlags &= ~1;
        } else if ((warningFlags & 2) != 0) {
            msg = "当前的直播互动内容缺失或不足，直播间的观众互动效果将受到影响，建议您先补足互动内容再开播";
            title = "直播互动不足";
            warningFlags &= ~2;
        } else if ((warningFlags & 4) != 0) {
            msg = "您还没有选择AI语音的音色，如果您计划在直播间使用AI语音，请先选择AI语音音色再开播";
            title = "未选择语音";
            warningFlags &= ~4;
        } else if ((warningFlags & 8) != 0) {
            msg = "当前剩余语音点数已不能覆盖全部未生成的话术、互动以及问答，直播可以进行但体验可能受到影响";
            title = "语音点数不足";
            warningFlags &= ~8;
        } else if ((warningFlags & 0x40) != 0) {
            msg = "为保证直播间的AI语音效果，请正确连接配套音配设备。详情请参照《使用说明》中的“音频硬件连接”部分";
            title = "音频设备未连接";
            warningFlags &= ~0x40;
        } else if ((warningFlags & 0x10) != 0) {
            msg = "媒体音量过低可能导致直播时AI语音无法正常工作，建议将媒体音量调至80%以上。";
            title = "媒体音量过低";
            warningFlags &= ~0x10;
        } else if ((warningFlags & 0x20) != 0) {
            msg = "手机震动或通知、来电、闹钟等声音均会对AI语音造成干扰，建议将手机切换至“静音”模式。";
            title = "AI语音可能被干扰";
            warningFlags &= ~0x20;
        } else {
            title = "";
            msg = "";
        }

        handler.post(new AudioDownloadTask(activity, title, msg, warningFlags, handler, actionHandler));
    }
}
