/*
 * Reacts to choices in tag and product drop-downs on several script screens, with mode picking the
 * screen. Modes 0 to 4 share one pattern. A one-element boolean array in data skips the first
 * callback. Position 0 clears the chosen tag, position 1 opens a new-tag dialog, and positions
 * from 2 map to the screen's tag list shifted by two. Any other mode treats target as a
 * ScriptPanel and data as its product spinner. It reloads the panel's script list only when the
 * chosen position differs from the one saved in that spinner's tag.
 */
package app.ui;

import app.core3.TagItem;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.activity.AddScriptActivity;
import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;
import com.garrato.af_pub.activity.AiPromotionScriptsActivity;
import com.garrato.af_pub.activity.AiTransitionScriptsActivity;
import com.garrato.af_pub.activity.TranscriptScriptActivity;

import app.control.ScriptPanel;
import app.control.TextAdapter;
import app.core3.Logger;
import app.text.StringJoiner;

public final class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {

    /**
     * 0 add script, 1 after-sale, 2 promotion, 3 transition, 4 transcript; any other value means a
     * ScriptPanel's product spinner.
     */
    public final int mode;

    /**
     * Cast to the class that mode expects, so a mismatched pair throws ClassCastException on the
     * first selection that is actually handled.
     */
    public final Object target;

    /**
     * For modes 0 to 4, a boolean[] whose first element stays true until the first callback has
     * been skipped. For other modes, the Spinner whose tag stores the last handled position.
     */
    public final Object data;

    public SpinnerItemSelectedListener(Object target, int mode, Object data) {
        this.mode = mode;
        this.target = target;
        this.data = data;
    }

    private final void noSelectionAddScript(AdapterView parent) {
    }

    private final void noSelectionAfterSale(AdapterView parent) {
    }

    private final void noSelectionPromotion(AdapterView parent) {
    }

    private final void noSelectionTransition(AdapterView parent) {
    }

    private final void noSelectionTranscript(AdapterView parent) {
    }

    private final void noSelectionSpinner(AdapterView parent) {
    }

    /**
     * Reads target and data once, then dispatches on mode. Each branch casts them to the types its
     * screen needs.
     */
    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // The name list handed to the loader when position 0 is picked, so the loader receives
        // null rather than an array.
        String[] emptyNames = null;
        Object target = this.target;
        Object data = this.data;
        switch (mode) {
            case 0: { // AddScriptActivity
                boolean[] flags = (boolean[]) data;
                // The shared flag is cleared here, so only the first callback after it was set is
                // ignored. Android fires one when a spinner first gets its adapter. Without this,
                // the screen would react to that callback as if the user had picked an entry.
                if (flags[0]) {
                    // 初始选择，忽略
                    flags[0] = false;
                } else {
                    AddScriptActivity activity = (AddScriptActivity) target;
                    if (position == 0) {
                        // 选择"无"
                        activity.selectedTag = null;
                    } else if (position == 1) {
                        // 选择"添加新标签"
                        int defaultType = AddScriptActivity.defaultType;
                        // Builds the new-tag dialog. Cancel only dismisses, and confirm hands the
                        // input field and the dialog to the confirm handler along with this
                        // screen. Touching outside does not close the dialog, so one of the two
                        // buttons has to be used.
                        Dialog dialog = new Dialog(activity);
                        dialog.setContentView(2131427423);
                        dialog.setCanceledOnTouchOutside(false);
                        EditText tagInput = (EditText) dialog.findViewById(2131230962);
                        TextView cancelButton = (TextView) dialog.findViewById(2131230827);
                        TextView confirmButton = (TextView) dialog.findViewById(2131230836);
                        cancelButton.setOnClickListener(new DialogDismissListener(dialog, 0));
                        confirmButton.setOnClickListener(new ButtonClickHandler(activity, tagInput, dialog, 0));
                        Window window = dialog.getWindow();
                        if (window != null) {
                            // Replaces the window background with a fully transparent colour. The
                            // width is set to 80% of the screen width, truncated to int; for
                            // example, 1080 px gives 864 px.
                            window.setBackgroundDrawable(new ColorDrawable(0));
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            attributes.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8);
                            window.setAttributes(attributes);
                        }
                        dialog.show();
                        // The tag list is rebuilt while the dialog is open. The selection then
                        // moves off position 1: to index 2, the first tag, when the spinner holds
                        // more than the two fixed entries, otherwise to 0. That way, picking "add
                        // new" again registers as a fresh change.
                        activity.populateTagSpinner();
                        if (parent.getCount() > 2) {
                            activity.tagSpinner.setSelection(2); // 默认选择第一个标签
                        } else {
                            activity.tagSpinner.setSelection(0); // 选择"无"
                            activity.selectedTag = null;
                        }
                    } else {
                        // Positions 0 and 1 are the fixed entries, so position 5 selects tagList
                        // element 3.
                        int tagIndex = position - 2; // 调整索引，前面有"无"和"添加新标签"两个选项
                        // A null list or an out-of-range index clears the tag, warns the user and
                        // rebuilds the spinner from current data. This covers, for example, a list
                        // that no longer matches the spinner's entries.
                        if (activity.tagList != null && tagIndex >= 0 && tagIndex < activity.tagList.size()) {
                            activity.selectedTag = (TagItem) activity.tagList.get(tagIndex);
                            String tagName = activity.selectedTag.name;
                        } else {
                            // 如果标签列表为空或索引无效，选择"无"
                            activity.selectedTag = null;
                            Toast.makeText(activity, "数据加载异常，请重试", Toast.LENGTH_SHORT).show();
                            activity.populateTagSpinner();
                        }
                    }
                }
                break;
            }

            // Same flow as mode 0, but for the after-sale screen, with its own cancel index and a
            // different confirm listener. Its tag spinner is rebuilt through setupTagSpinner.
            case 1: { // AiAfterSaleScriptsActivity
                boolean[] flags = (boolean[]) data;
                if (flags[0]) {
                    // 初始选择，忽略
                    flags[0] = false;
                } else {
                    // The chosen tag is stored for the scripts added next; "无" stores none.
                    AiAfterSaleScriptsActivity activity = (AiAfterSaleScriptsActivity) target;
                    if (position == 0) {
                        // 选择"无"
                        activity.selectedTag = null;
                    } else if (position == 1) {
                        // 选择"添加新标签"
                        int defaultValue = AiAfterSaleScriptsActivity.defaultValue;
                        Dialog dialog = new Dialog(activity);
                        dialog.setContentView(2131427423);
                        dialog.setCanceledOnTouchOutside(false);
                        EditText tagInput = (EditText) dialog.findViewById(2131230962);
                        TextView cancelButton = (TextView) dialog.findViewById(2131230827);
                        TextView confirmButton = (TextView) dialog.findViewById(2131230836);
                        cancelButton.setOnClickListener(new DialogDismissListener(dialog, 1));
                        confirmButton.setOnClickListener(new PolicySaveClickListener(activity, tagInput, dialog, 0));
                        Window window = dialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(0));
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            attributes.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8);
                            window.setAttributes(attributes);
                        }
                        dialog.show();
                        activity.setupTagSpinner();
                        if (parent.getCount() > 2) {
                            activity.tagSpinner.setSelection(2); // 默认选择第一个标签
                        } else {
                            activity.tagSpinner.setSelection(0); // 选择"无"
                        }
                    } else {
                        int tagIndex = position - 2; // 调整索引
                        // Position 2 maps to tagList element 0; out-of-range picks show the
                        // warning and rebuild the spinner.
                        if (activity.tagList != null && tagIndex >= 0 && tagIndex < activity.tagList.size()) {
                            String tagName = activity.tagList.get(tagIndex).name;
                            activity.selectedTag = activity.tagList.get(tagIndex);
                        } else {
                            Toast.makeText(activity, "数据加载异常，请重试", Toast.LENGTH_SHORT).show();
                            activity.setupTagSpinner();
                        }
                    }
                }
                break;
            }

            // Same flow as mode 0 for the promotion screen. It rebuilds through loadTags and reads
            // tags rather than tagList.
            case 2: { // AiPromotionScriptsActivity
                boolean[] flags = (boolean[]) data;
                if (flags[0]) {
                    // 初始选择，忽略
                    flags[0] = false;
                } else {
                    AiPromotionScriptsActivity activity = (AiPromotionScriptsActivity) target;
                    if (position == 0) {
                        // 选择"无"
                        activity.selectedTag = null;
                    } else if (position == 1) {
                        // 选择"添加新标签"
                        Dialog dialog = new Dialog(activity);
                        dialog.setContentView(2131427423);
                        dialog.setCanceledOnTouchOutside(false);
                        EditText tagInput = (EditText) dialog.findViewById(2131230962);
                        TextView cancelButton = (TextView) dialog.findViewById(2131230827);
                        TextView confirmButton = (TextView) dialog.findViewById(2131230836);
                        cancelButton.setOnClickListener(new DialogDismissListener(dialog, 7));
                        confirmButton.setOnClickListener(new ButtonClickHandler(activity, tagInput, dialog, 6));
                        Window window = dialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(0));
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            attributes.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8);
                            window.setAttributes(attributes);
                        }
                        dialog.show();
                        activity.loadTags();
                        if (parent.getCount() > 2) {
                            activity.tagSpinner.setSelection(2); // 默认选择第一个标签
                        } else {
                            activity.tagSpinner.setSelection(0); // 选择"无"
                            activity.selectedTag = null;
                        }
                    } else {
                        int tagIndex = position - 2; // 调整索引，前面有"无"和"添加新标签"两个选项
                        if (activity.tags != null && tagIndex >= 0 && tagIndex < activity.tags.size()) {
                            activity.selectedTag = activity.tags.get(tagIndex);
                            String tagName = activity.selectedTag.name;
                        } else {
                            // 如果标签列表为空或索引无效，选择"无"
                            activity.selectedTag = null;
                            Toast.makeText(activity, "数据加载异常，请重试", Toast.LENGTH_SHORT).show();
                            activity.loadTags();
                        }
                    }
                }
                break;
            }

            // Same flow as mode 0 for the transition screen; a valid pick also logs the chosen tag
            // name.
            case 3: { // AiTransitionScriptsActivity
                boolean[] flags = (boolean[]) data;
                if (flags[0]) {
                    // 初始选择，忽略
                    flags[0] = false;
                } else {
                    AiTransitionScriptsActivity activity = (AiTransitionScriptsActivity) target;
                    if (position == 0) {
                        // 选择"无"
                        activity.selectedTag = null;
                    } else if (position == 1) {
                        // 选择"添加新标签"
                        int defaultState = AiTransitionScriptsActivity.DEFAULT_STATE;
                        Dialog dialog = new Dialog(activity);
                        dialog.setContentView(2131427423);
                        dialog.setCanceledOnTouchOutside(false);
                        EditText tagInput = (EditText) dialog.findViewById(2131230962);
                        TextView cancelButton = (TextView) dialog.findViewById(2131230827);
                        TextView confirmButton = (TextView) dialog.findViewById(2131230836);
                        cancelButton.setOnClickListener(new DialogDismissListener(dialog, 8));
                        confirmButton.setOnClickListener(new ButtonClickHandler(activity, tagInput, dialog, 8));
                        Window window = dialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(0));
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            attributes.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8);
                            window.setAttributes(attributes);
                        }
                        dialog.show();
                        activity.loadTags();
                        if (parent.getCount() > 2) {
                            activity.tagSpinner.setSelection(2); // 默认选择第一个标签
                        } else {
                            activity.tagSpinner.setSelection(0); // 选择"无"
                            activity.selectedTag = null;
                        }
                    } else {
                        int tagIndex = position - 2; // 调整索引，前面有"无"和"添加新标签"两个选项
                        if (activity.tags != null && tagIndex >= 0 && tagIndex < activity.tags.size()) {
                            activity.selectedTag = (TagItem) activity.tags.get(tagIndex);
                            StringJoiner.logWithValue("选中了标签: ", activity.selectedTag.name, "AiTransitionScriptsActivity");
                        } else {
                            // 如果标签列表为空或索引无效，选择"无"
                            activity.selectedTag = null;
                            Toast.makeText(activity, "数据加载异常，请重试", Toast.LENGTH_SHORT).show();
                            activity.loadTags();
                        }
                    }
                }
                break;
            }

            // Same flow as mode 0 for the transcript screen; a valid pick logs the tag name at
            // debug level.
            case 4: { // TranscriptScriptActivity
                boolean[] flags = (boolean[]) data;
                if (flags[0]) {
                    // 初始选择，忽略
                    flags[0] = false;
                } else {
                    TranscriptScriptActivity activity = (TranscriptScriptActivity) target;
                    if (position == 0) {
                        // 选择"无"
                        activity.selectedTag = null;
                    } else if (position == 1) {
                        // 选择"添加新标签"
                        Dialog dialog = new Dialog(activity);
                        dialog.setContentView(2131427423);
                        dialog.setCanceledOnTouchOutside(false);
                        EditText tagInput = (EditText) dialog.findViewById(2131230962);
                        TextView cancelButton = (TextView) dialog.findViewById(2131230827);
                        TextView confirmButton = (TextView) dialog.findViewById(2131230836);
                        cancelButton.setOnClickListener(new DialogDismissListener(dialog, 9));
                        confirmButton.setOnClickListener(new ButtonClickHandler(activity, tagInput, dialog, 13));
                        Window window = dialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(0));
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            attributes.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8);
                            window.setAttributes(attributes);
                        }
                        dialog.show();
                        activity.loadTags();
                        if (parent.getCount() > 2) {
                            activity.tagSpinner.setSelection(2); // 默认选择第一个标签
                        } else {
                            activity.tagSpinner.setSelection(0); // 选择"无"
                            activity.selectedTag = null;
                        }
                    } else {
                        int tagIndex = position - 2; // 调整索引，前面有"无"和"添加新标签"两个选项
                        if (activity.tags != null && tagIndex >= 0 && tagIndex < activity.tags.size()) {
                            activity.selectedTag = (TagItem) activity.tags.get(tagIndex);
                            Logger.debug("TranscriptScriptActivity", "选中了标签: " + activity.selectedTag.name);
                        } else {
                            // 如果标签列表为空或索引无效，选择"无"
                            activity.selectedTag = null;
                            Toast.makeText(activity, "数据加载异常，请重试", Toast.LENGTH_SHORT).show();
                            activity.loadTags();
                        }
                    }
                }
                break;
            }

            // The product spinner of a ScriptPanel. The comparison with the stored position turns
            // a repeated callback for the same position into a no-op, so a reload happens only on
            // a real change.
            default: { // ScriptPanel
                Spinner spinner = (Spinner) data;
                // The spinner's tag must already hold an Integer before the first callback; a null
                // or another type makes this line throw.
                int last = ((Integer) spinner.getTag()).intValue();
                if (position != last) {
                    // 更新标记
                    spinner.setTag(Integer.valueOf(position));

                    ScriptPanel panel = (ScriptPanel) target;

                    // Position indexes productItems directly, so entry 0 is never passed. Example:
                    // the tag holds 0 and the user picks 2, so the tag becomes 2 and the loader
                    // gets a one-element array holding productItems element 2. Picking 0
                    // afterwards passes null.
                    String[] names = (position != 0) ?
                            new String[]{ (String) panel.productItems.get(position) } : emptyNames;

                    // 调用Session方法
                    panel.scriptsLoader.replaceDescBlock(names);

                    // Old lines are dropped from both the panel's list and the adapter. The
                    // adapter is notified before the refresh is scheduled, so stale rows are not
                    // shown while the refresh is pending.
                    panel.scriptLines.clear();
                    TextAdapter adapter = panel.textAdapter;
                    adapter.items.clear();
                    adapter.notifyDataSetChanged();
                    panel.scheduleRefresh(0);
                }
                break;
            }
        }
    }

    /**
     * No mode reacts when the selection is cleared, so the stored tag or product position stays as
     * it was.
     */
    @Override
    public final void onNothingSelected(AdapterView parent) {
        int n = mode;
    }
}
