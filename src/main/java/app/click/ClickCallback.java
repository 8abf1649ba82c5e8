/*
 * Dispatches a view click by kind to one small action on target, whose expected type depends on
 * the kind: a plain Activity, a PopupWindow, or a particular screen class. Any kind without its
 * own case, such as 5, 9, 11, 13 or 14, falls to the default and finishes target, so target must
 * be an Activity for those kinds.
 */
package app.click;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.AddScriptActivity;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.activity.SettingsActivity;
import com.garrato.af_pub.activity.VoiceActivity;
import com.garrato.af_pub.core.CoreService;

import app.core3.AppUtils;

/**
 * The screens' small click handlers: 4 opens the keyboard on the script field; 5, 9, 11, 13, 14
 * close the screen; 7 closes the help popup; 8 opens the settings; 10 deletes the selected custom
 * block; 12 leaves the recording screen as Back does; 15 stops the running plan; 16 selects a voice.
 */
public final class ClickCallback implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 4: {
                AddScriptActivity activity = (AddScriptActivity) target;
                // Focus is requested first so the input method has a focused field to attach to;
                // SHOW_IMPLICIT asks for the keyboard without forcing it.
                activity.scriptInput.requestFocus();
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(activity.scriptInput, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            case 7:
                ((PopupWindow) target).dismiss();
                return;
            case 8: {
                Activity activity = (Activity) target;
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                return;
            }
            case 10: {
                OverviewScriptsActivity activity = (OverviewScriptsActivity) target;
                // The deletion runs only from the confirm button; the cancel listener is null, so
                // cancelling just closes the dialog.
                AppUtils.showConfirmDialog(activity, "删除话术块", "确定删除“" + activity.selectedScripts.getName() + "”吗？",
                        "删除", "取消", () -> {
                            // The block is removed by name, the plan is saved through planManager,
                            // and only then does the popup close and the list and summary redraw
                            // from the changed data.
                            activity.scriptsInfo.removeBlock(activity.selectedScripts.getName());
                            activity.planManager.savePlan(activity.plan);
                            activity.filterPopup.dismiss();
                            activity.scriptsAdapter.notifyDataSetChanged();
                            activity.refreshSummary();
                        }, null);
                return;
            }
            case 12:
                ((Activity) target).onBackPressed();
                return;
            case 15: {
                Activity activity = (Activity) target;
                // The stop request reaches CoreService as an intent action through startService;
                // no binding is involved.
                activity.startService(new Intent(activity, CoreService.class).setAction("ACTION_STOP"));
                return;
            }
            case 16: {
                VoiceActivity activity = (VoiceActivity) target;
                // The earlier selection's background and name colour are reset first, so only one
                // item looks selected; on the first pick there is no earlier view.
                View previous = activity.selectedItemView;
                if (previous != null) {
                    previous.setBackgroundResource(0);
                    ((TextView) previous.findViewById(R.id.tv_voice_name))
                            .setTextColor(activity.getColor(R.color.primary_text));
                }
                view.setBackgroundResource(R.drawable._round_devider_selected);
                ((TextView) view.findViewById(R.id.tv_voice_name)).setTextColor(activity.getColor(R.color.teal_700));
                // The clicked view is remembered on the activity so the next click can reset it.
                activity.selectedItemView = view;
                return;
            }
            default:
                ((Activity) target).finish();
        }
    }
}
