/*
 * Handles a delete tap by opening a confirm dialog whose positive action carries what to delete.
 * Kind 0 handles a voice entry of a VoiceActivity, and any other kind handles a plan row of a
 * PlanListAdapter's fragment.
 */
package app.ui;

import android.view.View;

import com.garrato.af_pub.fragment.HomeFragmentPlan;
import app.core3.AppUtils;
import app.settings.PlanListAdapter;
import app.sheet.DeferredAction;
import com.garrato.af_pub.activity.VoiceActivity;

/** Click listener for a per-item delete button; asks for confirmation before deleting the item at the bound position. */
public final class ItemActionClickListener implements View.OnClickListener {

    public final int kind;

    public final Object owner;
    public final int position;

    public ItemActionClickListener(Object owner, int position, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                VoiceActivity voiceActivity = (VoiceActivity) this.owner;
                // The item is looked up when the button is tapped, so position must still be a
                // valid index into voiceList then. The item itself, not the index, is handed to
                // the confirm action.
                VoiceItem voiceItem = (VoiceItem) voiceActivity.voiceList.get(this.position);
                AppUtils.showConfirmDialog(voiceActivity, "确定删除", "删除后不可恢复，确定要删除该克隆语音吗？", "删除", "取消", new ConfirmClickListener(voiceActivity, 10, voiceItem), null);
                break;
            default:
                HomeFragmentPlan fragment = ((PlanListAdapter) this.owner).fragment;
                // Here the raw position goes to DeferredAction rather than a looked-up item.
                AppUtils.showConfirmDialog(fragment.requireContext(), "删除确认", "确定要删除此计划吗？", "确定", "取消", new DeferredAction(fragment, this.position, 10), null);
                break;
        }
    }
}
