/*
 * Handles selection events of two spinners on AiCustomizeScriptsActivity: the reference-info
 * spinner for variant 0 and the tag spinner otherwise. The choice is written into selectedInfo or
 * selectedTag. Both handlers share skipFlags, a one-element array used as a mutable flag: while
 * its element is true, the next selection event is ignored once and the flag is cleared.
 * Out-of-range positions reset the selection, show a toast and rebuild the spinner.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.core3.InfoItem;
import app.core3.TagItem;
import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;

public final class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener {
    public final int variant;

    public final boolean[] skipFlags;

    public final AiCustomizeScriptsActivity activity;

    public SpinnerSelectionListener2(AiCustomizeScriptsActivity activity, boolean[] skipFlags, int i) {
        this.variant = i;
        this.activity = activity;
        this.skipFlags = skipFlags;
    }

    // 标签下拉框选中事件（第0项清空选择，第1项弹出输入对话框）
    private final void handleFirstSelection(AdapterView<?> adapterView, int i) {
        AiCustomizeScriptsActivity activity = this.activity;
        boolean[] zArr = this.skipFlags;
        if (zArr[0]) {
            zArr[0] = false;
            return;
        }
        // In the tag spinner, position 0 means no tag, position 1 opens a dialog to enter a new
        // tag, and positions from 2 onward map to tagList entries.
        if (i == 0) {
            activity.selectedTag = null;
            return;
        }
        if (i == 1) {
            int i2 = AiCustomizeScriptsActivity.defaultIndex;
            activity.getClass();
            Dialog dialog = new Dialog(activity);
            dialog.setContentView(2131427423);
            dialog.setCanceledOnTouchOutside(false);
            EditText editText = (EditText) dialog.findViewById(2131230962);
            TextView textView = (TextView) dialog.findViewById(2131230827);
            TextView textView2 = (TextView) dialog.findViewById(2131230836);
            textView.setOnClickListener(new DialogDismissListener(dialog, 4));
            textView2.setOnClickListener(new ButtonClickHandler(activity, editText, dialog, 2));
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                // The dialog is sized to 80% of the screen width, for example 864 px on a display
                // 1080 px wide.
                attributes.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8d);
                dialog.getWindow().setAttributes(attributes);
            }
            // show() returns at once, so the spinner is refreshed and moved off position 1 while
            // the dialog is still open, not after a tag has been entered.
            dialog.show();
            activity.refreshTagSpinner();
            // Position 2 exists only when at least one tag follows the two fixed entries;
            // otherwise the spinner falls back to position 0 with no tag selected.
            if (adapterView.getCount() > 2) {
                activity.tagSpinner.setSelection(2);
                return;
            } else {
                activity.tagSpinner.setSelection(0);
                activity.selectedTag = null;
                return;
            }
        }
        // For example, position 4 maps to tagList index 2.
        int i3 = i - 2;
        if (activity.tagList == null || i3 < 0 || i3 >= activity.tagList.size()) {
            activity.selectedTag = null;
            Toast.makeText(activity, "数据加载异常，请重试", 0).show();
            activity.refreshTagSpinner();
            return;
        }
        activity.selectedTag = (TagItem) activity.tagList.get(i3);
        Log.d("AiProductDescScriptsActivity", "选中了标签: " + activity.selectedTag.name);
    }

    // 参考信息下拉框选中事件（第0项表示未选择）
    private final void handleSecondSelection(AdapterView<?> adapterView, int i) {
        AiCustomizeScriptsActivity activity = this.activity;
        boolean[] zArr = this.skipFlags;
        if (zArr[0]) {
            zArr[0] = false;
            return;
        }
        // In the info spinner, position 0 means nothing is chosen and hides the description, and
        // position i maps to infoList index i - 1, so position 1 is the first item.
        if (i == 0) {
            activity.selectedInfo = null;
            activity.hideDescription();
            return;
        }
        int i2 = i - 1;
        if (activity.infoList == null || i2 < 0 || i2 >= activity.infoList.size()) {
            activity.selectedInfo = null;
            activity.hideDescription();
            Toast.makeText(activity, "数据加载异常，请重试", 0).show();
            activity.refreshReferenceSpinner();
            return;
        }
        activity.selectedInfo = (InfoItem) activity.infoList.get(i2);
        String str = activity.selectedInfo.content;
        Log.d("AiProductDescScriptsActivity", "选中了: " + str);
        // The content of the chosen item is shown through showSelectedInfo, together with the
        // activity's customizeInfoStore.
        activity.showSelectedInfo(activity.customizeInfoStore, str);
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        switch (this.variant) {
            case 0:
                handleSecondSelection(adapterView, i);
                return;
            default:
                handleFirstSelection(adapterView, i);
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
        switch (this.variant) {
            case 0:
                return;
            default:
                return;
        }
    }
}
