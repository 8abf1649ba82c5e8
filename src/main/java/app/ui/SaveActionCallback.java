/*
 * Runs the save or delete that a confirm dialog was guarding; mode selects the activity type and
 * the meaning of the three Object fields. Mode 0 and the default branch store question lists into
 * Q&A screens. Modes 1 and 2 remove a script by position from a named list, re-render it and
 * persist the plan. Mode 3 hands off to GenerationDialogs.showWarning.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.widget.LinearLayout;

import app.core3.ActionCallback;
import app.core3.Logger;

import com.garrato.af_pub.activity.InteractionQuestionActivity;
import com.garrato.af_pub.activity.InteractionThankfulActivity;
import com.garrato.af_pub.activity.InteractionWelcomeActivity;
import com.garrato.af_pub.activity.ReplaceQASensitiveWord;

import java.util.ArrayList;
import java.util.Objects;

public final class SaveActionCallback implements ActionCallback {
    public final int mode;
    public final int position;
    public final Object context;
    public final Object data;
    public final Object extra;

    /**
     * Used for the delete modes 1 and 2; context must really be an InteractionThankfulActivity or
     * InteractionWelcomeActivity, since onConfirm casts it.
     */
    public SaveActionCallback(app.playback.BaseActivity context, int position, String tag, LinearLayout container, int mode) {
        this.mode = mode;
        this.context = context;
        this.position = position;
        this.extra = tag;
        this.data = container;
    }

    /**
     * Always builds mode 3, storing the arguments for the later showWarning call.
     */
    public SaveActionCallback(int position, Activity context, Handler data, PlanActionHandler extra) {
        this.mode = 3;
        this.position = position;
        this.context = context;
        this.data = data;
        this.extra = extra;
    }

    /**
     * Generic form used by DialogClickListener with mode 0 or 4; data is the ArrayList of
     * questions and extra the answer String.
     */
    public SaveActionCallback(Object context, Object data, Object extra, int position, int mode) {
        this.mode = mode;
        this.context = context;
        this.data = data;
        this.extra = extra;
        this.position = position;
    }

    @Override
    public final void onConfirm() {
        int position = this.position;
        Object extra = this.extra;
        Object data = this.data;
        Object context = this.context;
        switch (mode) {
            case 0:
                InteractionQuestionActivity activity = (InteractionQuestionActivity) context;
                // The question list is converted to an array here, and the answer and position are
                // passed as captured when the warning opened.
                activity.saveQaPair((String[]) ((ArrayList) data).toArray(new String[0]), (String) extra, position);
                break;
            case 1:
                InteractionThankfulActivity activity2 = (InteractionThankfulActivity) context;
                Logger.debug("InteractionThankfulActivity", "删除的索引是：" + position);
                String tag = (String) extra;
                LinearLayout container = (LinearLayout) data;
                // Each remove call returns the updated list, which replaces the activity's field
                // before the container is re-rendered from it. A tag matching none of the four
                // skips both, yet the plan is still saved below.
                if (Objects.equals(tag, "withNameGift")) {
                    activity2.giftNames = activity2.interaction.removeWithAudienceNameGiftScript(position);
                    activity2.renderItems(container, activity2.giftNames, "withNameGift");
                } else if (Objects.equals(tag, "withoutNameGift")) {
                    activity2.noGiftNames = activity2.interaction.removeWithoutAudienceNameGiftScript(position);
                    activity2.renderItems(container, activity2.noGiftNames, tag);
                } else if (Objects.equals(tag, "withNameLike")) {
                    activity2.likeNames = activity2.interaction.removeWithAudienceNameLikeScript(position);
                    activity2.renderItems(container, activity2.likeNames, tag);
                } else if (Objects.equals(tag, "withoutNameLike")) {
                    activity2.noLikeNames = activity2.interaction.removeWithoutAudienceNameLikeScript(position);
                    activity2.renderItems(container, activity2.noLikeNames, tag);
                }
                activity2.planManager.savePlan(activity2.planDetails);
                break;
            case 2:
                InteractionWelcomeActivity activity3 = (InteractionWelcomeActivity) context;
                Logger.debug("InteractionWelcomeActivity", "删除的索引是：" + position);
                String type = (String) extra;
                LinearLayout container2 = (LinearLayout) data;
                if (Objects.equals(type, "withName")) {
                    activity3.names = activity3.interaction.removeWithAudienceNameWelcomeScript(position);
                    activity3.renderItems(container2, activity3.names, "withName");
                } else {
                    // Any type other than withName, including null, is treated as the without-name
                    // list.
                    activity3.noNames = activity3.interaction.removeWithoutAudienceNameWelcomeScript(position);
                    activity3.renderItems(container2, activity3.noNames, "withoutName");
                }
                activity3.planManager.savePlan(activity3.planDetails);
                break;
            case 3:
                // Mode 3 does nothing itself and forwards the stored position, activity, handler
                // and action handler.
                GenerationDialogs.showWarning(position, (Activity) context, (Handler) data, (PlanActionHandler) extra);
                break;
            default:
                // Reached by mode 4 from DialogClickListener and any other unlisted mode; context
                // must be a ReplaceQASensitiveWord.
                ReplaceQASensitiveWord activity4 = (ReplaceQASensitiveWord) context;
                activity4.saveWordReplacement((String[]) ((ArrayList) data).toArray(new String[0]), (String) extra, position);
                break;
        }
    }

}
