/*
 * Confirm handler of the new-tag dialog. An empty or existing name gets a toast; otherwise the tag
 * is added through TagManager, the dialog closes, and TagListRefresher runs so the spinner shows
 * and selects the new tag.
 */
package app.core3;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.text.StringJoiner;
import app.ui.BaseAudioScriptsActivity;

public final class TagCreateClickListener implements View.OnClickListener {
    public final EditText input;
    public final BaseAudioScriptsActivity activity;
    public final TagManager tagManager;
    public final Dialog dialog;
    public final TagListRefresher refresher;

    public TagCreateClickListener(EditText editText, BaseAudioScriptsActivity baseAudioScriptsActivity, TagManager tagManager, Dialog dialog, TagListRefresher tagListRefresher) {
        this.input = editText;
        this.activity = baseAudioScriptsActivity;
        this.tagManager = tagManager;
        this.dialog = dialog;
        this.refresher = tagListRefresher;
    }

    @Override
    public final void onClick(View view) {
        String string = StringJoiner.textOf(this.input);
        if (TextUtils.isEmpty(string)) {
            Toast.makeText(this.activity, "标签名称不能为空", 0).show();
            return;
        }
        if (this.tagManager.containsTag(string)) {
            Toast.makeText(this.activity, "标签已存在，请更换名称", 0).show();
        } else if (this.tagManager.addTag(string) != -1) {
            this.dialog.dismiss();
            // The refresh runs after dismissal; the new tag is appended last, which is the entry
            // the refresher selects.
            this.refresher.run();
        } else {
            Toast.makeText(this.activity, "标签创建失败，请重试", 0).show();
        }
    }
}
