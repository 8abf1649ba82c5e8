/*
 * Save handler for the script edit dialog. It reads the script with circled markers removed, the
 * optional remark and the optional selected tag, rejects an empty script, and checks the text with
 * AppUtils.findSensitiveWords. Clean text is saved and the dialog is closed at once. Otherwise the
 * words are highlighted in the input, and a confirm dialog lets the user either save anyway
 * through SaveConfirmCallback or go back and edit.
 */
package app.core3;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.emoji2.text.k_2;

import androidx.appcompat.app.AlertDialog;
import app.sheet.DeferredAction;
import app.text.StringJoiner;

public final class SensitiveWordClickListener implements View.OnClickListener {
    public final boolean hasRemark;
    public final EditText scriptInput;
    public final TextView remarkView;
    public final boolean hasTag;
    public final TagItem[] selectedTag;
    public final DeferredAction callback;
    public final AlertDialog dialog;

    public SensitiveWordClickListener(boolean hasRemark, EditText scriptInput, TextView remarkView, Spinner spinner, boolean hasTag, TagItem[] selectedTag, DeferredAction callback, AlertDialog dialog, TagManager tagManager) {
        this.hasRemark = hasRemark;
        this.scriptInput = scriptInput;
        this.remarkView = remarkView;
        this.hasTag = hasTag;
        this.selectedTag = selectedTag;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String remark;
        boolean hasSensitiveWords = false;
        // Element 0 is read at click time, so a tag stored into the shared array after this
        // listener was built is the one used.
        TagItem tagItem = this.hasTag ? this.selectedTag[0] : null;
        EditText editText = this.scriptInput;
        String script = StringJoiner.textOf(editText);
        if (TextUtils.isEmpty(script)) {
            script = "";
        } else {
            // Strip circled number markers.
            script = script.replaceAll("[\u2460-\u2473]", "");
        }
        // The remark is trimmed; when the dialog has no remark field, an empty remark is saved.
        if (this.hasRemark) {
            remark = this.remarkView.getText().toString().trim();
        } else {
            remark = "";
        }
        String tagName = this.hasTag && tagItem != null ? tagItem.name : "";
        // This check runs after marker stripping, so text made only of circled markers counts as
        // empty and is not saved.
        if (script.isEmpty()) {
            Toast.makeText(editText.getContext(), "请输入话术", 0).show();
            return;
        }
        String[] sensitiveWords = AppUtils.findSensitiveWords(editText.getContext(), script);
        if (sensitiveWords.length > 0) {
            hasSensitiveWords = true;
        }
        DeferredAction deferredAction = this.callback;
        AlertDialog editDialog = this.dialog;
        if (!hasSensitiveWords) {
            deferredAction.insertScript(script, remark, tagName);
            editDialog.dismiss();
            return;
        }
        AppUtils.highlightKeywords(editText.getContext(), editText, sensitiveWords);
        Handler handler = new Handler(Looper.getMainLooper());
        k_2 pendingTask = TagDialogs.emojiCompat;
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }
        // The prompt lists the words joined by "、". Choosing save runs SaveConfirmCallback, while
        // the second button has a null action and leaves the edit dialog open with the highlights.
        AppUtils.showConfirmDialog(editDialog.getContext(), "敏感词提示", StringJoiner.concat("“", TextUtils.join("、", sensitiveWords), "”属于敏感词，是否继续保存"), "保存", "去修改", new SaveConfirmCallback(script, remark, tagName, deferredAction, editDialog), null);
    }
}
