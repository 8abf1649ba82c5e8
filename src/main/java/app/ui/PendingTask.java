/*
 * Defers one of two UI jobs, picked by mode, as a Runnable whose four Object fields are cast
 * differently per mode. For mode 0 they are a ScriptPolishCallback, a title, the original text and
 * the polished text; for mode 1 they are a DelayedTextWatcher, an Editable, a TextView and a
 * LinearLayout.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;
import com.garrato.af_pub.activity.InteractionQuestionActivity;

import java.io.File;

import app.shared.ScriptPolishCallback;

public final class PendingTask implements Runnable {
    public final Object view;
    public final Object extra;
    public final Object showFunc;
    public final Object backFunc;
    public final int mode;

    public PendingTask(Object bindView, Object summary, Object content, Object header, int type) {
        this.mode = type;
        this.view = bindView;
        this.extra = summary;
        this.showFunc = content;
        this.backFunc = header;
    }

    @Override
    public final void run() {
        // Mode 0 opens the polish dialog, mode 1 refreshes the question preview row, and any other
        // value does nothing.
        switch (mode) {
            case 0:
                ScriptPolishCallback callback = (ScriptPolishCallback) view;
                String header = (String)extra;
                String originalText = (String)showFunc;
                String polishedText = (String)backFunc;
                AiCustomizeScriptsActivity activity = (AiCustomizeScriptsActivity) callback.activity;
                Dialog batchDeleteDialog = new Dialog(activity);
                // This local view shadows the field of the same name, so from here on view means
                // the inflated layout; the callback was read from the field before this line.
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_script_polish, null);
                batchDeleteDialog.setContentView(view);
                // getWindow can be null, so the full-width, wrap-height size is applied only when
                // a window exists.
                if (batchDeleteDialog.getWindow() != null) {
                    WindowManager.LayoutParams layoutParams = batchDeleteDialog.getWindow().getAttributes();
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    batchDeleteDialog.getWindow().setAttributes(layoutParams);
                }
                EditText titleView = view.findViewById(R.id.et_title);
                EditText editTextView = view.findViewById(R.id.et_content);
                TextView colContent = view.findViewById(R.id.tv_count);
                TextView btnClear = view.findViewById(R.id.tv_clear);
                TextView btnCancel = view.findViewById(R.id.tv_cancel);
                TextView btnCommit = view.findViewById(R.id.tv_save);
                btnCommit.setText("保存");
                titleView.setText(header);
                editTextView.setText(originalText);
                // The counter starts from the title's length with the suffix 字, and the
                // CharCounterWatcher on the title keeps it current; it does not track the content
                // field.
                colContent.setText(titleView.getText().length() + "字");
                btnClear.setOnClickListener(new MultiActionClickListener(callback, 2, titleView));
                titleView.addTextChangedListener(new CharCounterWatcher(colContent, 1));
                btnCancel.setOnClickListener(new DialogDismissListener(batchDeleteDialog, 6));
                // The save handler receives the polished text, the original text and the dialog
                // itself, so it can reach both texts and the dialog.
                btnCommit.setOnClickListener(new ActionClickListener2(callback, polishedText, originalText, batchDeleteDialog, 2));
                // Outside taps and the back key do not close this dialog.
                batchDeleteDialog.setCanceledOnTouchOutside(false);
                batchDeleteDialog.setCancelable(false);
                batchDeleteDialog.show();
                break;
            case 1:
                DelayedTextWatcher watcher = (DelayedTextWatcher) this.view;
                String text = ((Editable)extra).toString().trim();
                InteractionQuestionActivity interactionQuestionActivity = (InteractionQuestionActivity) watcher.extra;
                LinearLayout linearLayout = (LinearLayout) this.backFunc;
                TextView textView = (TextView) this.showFunc;
                // A blank or whitespace-only question hides the preview row; otherwise the trimmed
                // text is shown, black when getAudioFile(text, true) exists on disk and gray when
                // it does not.
                if (!TextUtils.isEmpty(text)) {
                        linearLayout.setVisibility(View.VISIBLE);
                        textView.setText(text);
                        File targetAudioFile = interactionQuestionActivity.resourceHelper.getAudioFile(text, true);
                        textView.setTextColor(targetAudioFile.exists() ? Color.BLACK : Color.GRAY);
                } else {
                        linearLayout.setVisibility(View.GONE);
                }
                break;
        }
    }
}
