/*
 * Forwards a dialog's two callbacks to AiCustomizeScriptsActivity, using the title and message
 * captured at construction. onFinished hands them to saveCustomizeInfo, and onConfirm hands them
 * to polishScripts; neither method uses any other state of this object.
 */
package app.ui;

import app.core3.ActionCallback;
import app.core3.OnFinishedListener;
import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;

// 封装 AiCustomizeScriptsActivity 的内联 ActionCallback / OnFinishedListener
public final class ActivityCallbackTask implements ActionCallback, OnFinishedListener {
    /**
     * Both variant branches in onConfirm call polishScripts with the same title and message, so
     * variant does not change what runs here.
     */
    public final int variant;
    /**
     * This is a final, strong reference, so the activity stays reachable for as long as this
     * callback object is referenced.
     */
    public final AiCustomizeScriptsActivity activity;
    public final String title;
    public final String message;

    public ActivityCallbackTask(AiCustomizeScriptsActivity activity, String title, String message, int variant) {
        this.variant = variant;
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public void onFinished() {
        AiCustomizeScriptsActivity activity = this.activity;
        int i = AiCustomizeScriptsActivity.defaultIndex;
        activity.saveCustomizeInfo(this.title, this.message);
        return;
    }

    @Override
    public void onConfirm() {
        // polishScripts receives the message as its first argument and the title as its second,
        // the reverse of the order used for saveCustomizeInfo in onFinished.
        String str2 = this.message;
        String str = this.title;
        AiCustomizeScriptsActivity activity = this.activity;
        switch (this.variant) {
            case 0:
                int i = AiCustomizeScriptsActivity.defaultIndex;
                activity.polishScripts(str2, str);
                break;
            default:
                int i1 = AiCustomizeScriptsActivity.defaultIndex;
                activity.polishScripts(str2, str);
                break;
        }
    }
}
