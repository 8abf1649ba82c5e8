/*
 * Handles the save button of several edit dialogs and a play button in a tag list; the mode field
 * picks the branch and the Object fields hold different types per mode. Modes 0, 3 and 4 gather
 * question rows from a container plus an answer and check the answer for sensitive words. They
 * then either save at once or ask first through a confirm dialog whose callback saves later. Modes
 * 1 and 2 validate a single script against its type before saving. The default branch plays a
 * script through the adapter's file helper, or asks for voice setup first.
 */
package app.ui;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core3.AppUtils;
import app.core3.Logger;
import app.core3.TagListAdapter;
import app.core3.TagViewHolder;
import app.core3.ActionClickListener;
import app.text.StringJoiner;
import app.audio.rewrite.PlaybackCallback;

import com.garrato.af_pub.activity.InteractionQuestionActivity;
import com.garrato.af_pub.activity.InteractionThankfulActivity;
import com.garrato.af_pub.activity.InteractionWelcomeActivity;
import com.garrato.af_pub.activity.ReferenceQaActivity;
import com.garrato.af_pub.activity.ReplaceQASensitiveWord;
import com.garrato.af_pub.plans.Interactions.QuestionInteraction;

import java.util.ArrayList;
import java.util.Objects;

public final class DialogClickListener implements View.OnClickListener {
    /**
     * An EditText in modes 0 to 4; in the default branch it is the script String to speak.
     */
    public final Object text;
    public final Object target;
    public final int mode;
    /**
     * A LinearLayout of question rows in modes 0, 3 and 4, the script type String in modes 1 and
     * 2, and a TagViewHolder in the default branch.
     */
    public final Object layout;
    /**
     * The dialog to dismiss after a direct save. Modes 0 and 4 cast it to the androidx AlertDialog
     * and modes 1 to 3 to android.app.AlertDialog, so the caller must pass the matching type. In
     * the default branch it is the PlaybackCallback.
     */
    public final Object dialog;
    public final int position;

    public DialogClickListener(int position, int mode, Object target, Object text, Object layout, Object dialog) {
        this.mode = mode;
        this.target = target;
        this.text = text;
        this.layout = layout;
        this.position = position;
        this.dialog = dialog;
    }

    /**
     * Always builds mode 3, the reference Q&A dialog.
     */
    public DialogClickListener(ReferenceQaActivity activity, LinearLayout layout, EditText text, int position, AlertDialog dialog) {
        this.mode = 3;
        this.target = activity;
        this.layout = layout;
        this.text = text;
        this.position = position;
        this.dialog = dialog;
    }

    /**
     * The dialog is typed androidx.appcompat.app.AlertDialog, the type that modes 0 and 4 cast to when they dismiss.
     */
    public DialogClickListener(app.playback.BaseActivity activity, EditText text, LinearLayout layout, androidx.appcompat.app.AlertDialog dialog, int position, int mode) {
        this.mode = mode;
        this.target = activity;
        this.text = text;
        this.layout = layout;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        int position = this.position;
        Object text = this.text;
        Object dialog = this.dialog;
        Object layout = this.layout;
        Object target = this.target;
        switch (this.mode) {
            case 0: {
                InteractionQuestionActivity activity = (InteractionQuestionActivity) target;
                ArrayList<String> questions = new ArrayList<>();
                ViewGroup group = (LinearLayout) layout;
                // Each child row is a LinearLayout whose input is found by id; rows that trim to
                // empty are skipped, so three rows with one blank give two questions.
                for (int i = 0; i < group.getChildCount(); i++) {
                    String question = StringJoiner.trimmedText((EditText) ((LinearLayout) group.getChildAt(i)).findViewById(2131230955));
                    if (!TextUtils.isEmpty(question)) {
                        questions.add(question);
                    }
                }
                EditText answerInput = (EditText) text;
                String answer = StringJoiner.trimmedText(answerInput);
                // With no non-blank question or a blank answer, nothing is saved and the dialog
                // stays open, with no message.
                if (!questions.isEmpty() && !TextUtils.isEmpty(answer)) {
                    String[] sensitiveWords = AppUtils.findSensitiveWords(activity, answer);
                    // When sensitive words are found, they are highlighted in the answer box and
                    // the save is deferred to SaveActionCallback in mode 0. That callback calls
                    // saveQaPair with the same questions, answer and position only if the user
                    // confirms, and this dialog is not dismissed on that path.
                    if (sensitiveWords.length > 0) {
                        AppUtils.highlightKeywords(activity, answerInput, sensitiveWords);
                        AppUtils.showConfirmDialog(activity, "\u63d0\u793a",
                                StringJoiner.concat("\u201c", TextUtils.join("\u3001", sensitiveWords),
                                        "\u201d\u5c5e\u4e8e\u654f\u611f\u8bcd\uff0c\u662f\u5426\u7ee7\u7eed\u4fdd\u5b58"),
                                "\u4fdd\u5b58", "\u53bb\u4fee\u6539", new SaveActionCallback(activity, questions, answer, position, 0), null);
                    } else {
                        activity.saveQaPair(questions.toArray(new String[0]), answer, position);
                        ((androidx.appcompat.app.AlertDialog) dialog).dismiss();
                    }
                }
                return;
            }
            case 1: {
                InteractionThankfulActivity activity = (InteractionThankfulActivity) target;
                // Unlike modes 0, 3 and 4, the text here is trimmed with String.trim, and an empty
                // result shows a toast instead of doing nothing.
                String script = ((EditText) text).getText().toString().trim();
                if (script.isEmpty()) {
                    Toast.makeText(activity, "\u8bf7\u8f93\u5165\u8bdd\u672f\u5185\u5bb9", Toast.LENGTH_SHORT).show();
                } else {
                    String type = (String) layout;
                    // Scripts that read out the viewer's name must contain the "XXX" placeholder
                    if (!Objects.equals(type, "withNameGift") && !Objects.equals(type, "withNameLike")
                            || script.contains("XXX")) {
                        activity.saveScript(type, script, position);
                        ((AlertDialog) dialog).dismiss();
                    } else {
                        // Reached only for withNameGift or withNameLike without the placeholder;
                        // the warning has no callback, so the edit dialog stays open for the user
                        // to change the text.
                        AppUtils.showConfirmDialog(activity, "\u63d0\u793a",
                                "\u6717\u8bfb\u89c2\u4f17\u540d\u79f0\u7684\u8bdd\u672f\u9700\u5305\u542b\"XXX\"\u4f5c\u4e3a\u540d\u79f0\u5360\u4f4d\u7b26\uff0c\u8bf7\u60a8\u4fee\u6539\u540e\u518d\u5c1d\u8bd5\u4fdd\u5b58\u3002",
                                "\u53bb\u4fee\u6539", "", null, null);
                    }
                }
                return;
            }
            case 2: {
                InteractionWelcomeActivity activity = (InteractionWelcomeActivity) target;
                String script = ((EditText) text).getText().toString().trim();
                if (script.isEmpty()) {
                    Toast.makeText(activity, "\u8bf7\u8f93\u5165\u8bdd\u672f\u5185\u5bb9", Toast.LENGTH_SHORT).show();
                } else {
                    String type = (String) layout;
                    // Only the withName type needs the placeholder here; any other type, such as
                    // withoutName, is saved as typed.
                    if (Objects.equals(type, "withName") && !script.contains("XXX")) {
                        new AlertDialog.Builder(activity).setTitle("\u63d0\u793a")
                                .setMessage("\u6717\u8bfb\u89c2\u4f17\u540d\u79f0\u7684\u8bdd\u672f\u9700\u5305\u542b\"XXX\"\u4f5c\u4e3a\u540d\u79f0\u5360\u4f4d\u7b26\uff0c\u8bf7\u60a8\u4fee\u6539\u540e\u518d\u5c1d\u8bd5\u4fdd\u5b58\u3002")
                                .setPositiveButton("\u53bb\u4fee\u6539", new DialogDismissListener2(0)).show();
                    } else {
                        activity.saveScript(type, script, position);
                        ((AlertDialog) dialog).dismiss();
                    }
                }
                return;
            }
            case 3: {
                ReferenceQaActivity activity = (ReferenceQaActivity) target;
                ArrayList<String> questions = new ArrayList<>();
                ViewGroup group = (LinearLayout) layout;
                for (int i = 0; i < group.getChildCount(); i++) {
                    String question = StringJoiner.trimmedText((EditText) ((LinearLayout) group.getChildAt(i)).findViewById(2131230955));
                    if (!TextUtils.isEmpty(question)) {
                        questions.add(question);
                    }
                }
                EditText answerInput = (EditText) text;
                String answer = StringJoiner.trimmedText(answerInput);
                // The question array is built before the answer is checked, and a blank answer
                // ends the click without saving, the same as having no questions.
                if (!questions.isEmpty()) {
                    String[] questionArray = questions.toArray(new String[0]);
                    if (!TextUtils.isEmpty(answer)) {
                        String[] sensitiveWords = AppUtils.findSensitiveWords(activity, answer);
                        if (sensitiveWords.length > 0) {
                            AppUtils.highlightKeywords(activity, answerInput, sensitiveWords);
                            // Sensitive words defer the save to PendingSaveAction, which receives
                            // the array, answer and position.
                            AppUtils.showConfirmDialog(activity, "\u63d0\u793a",
                                    StringJoiner.concat("\u201c", TextUtils.join("\u3001", sensitiveWords),
                                            "\u201d\u5c5e\u4e8e\u654f\u611f\u8bcd\uff0c\u662f\u5426\u7ee7\u7eed\u4fdd\u5b58"),
                                    "\u4fdd\u5b58", "\u53bb\u4fee\u6539", new PendingSaveAction(activity, questionArray, answer, position), null);
                        } else {
                            // Without sensitive words the pair is appended to the activity's
                            // question interaction, the plan is persisted and a toast is shown
                            // before the dialog closes.
                            QuestionInteraction.QAPair pair = new QuestionInteraction.QAPair(questionArray, answer);
                            activity.questionInteraction.addQAPair(pair);
                            activity.planManager.savePlan(activity.planDetails);
                            Toast.makeText(activity, "\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_SHORT).show();
                            ((AlertDialog) dialog).dismiss();
                        }
                    }
                }
                return;
            }
            case 4: {
                ReplaceQASensitiveWord activity = (ReplaceQASensitiveWord) target;
                ArrayList<String> questions = new ArrayList<>();
                ViewGroup group = (LinearLayout) layout;
                for (int i = 0; i < group.getChildCount(); i++) {
                    // Rows here are read by the word_input id rather than the numeric id used in
                    // modes 0 and 3.
                    String question = StringJoiner.trimmedText((EditText) ((LinearLayout) group.getChildAt(i)).findViewById(com.garrato.af_pub.R.id.word_input));
                    if (!TextUtils.isEmpty(question)) {
                        questions.add(question);
                    }
                }
                EditText answerInput = (EditText) text;
                String answer = StringJoiner.trimmedText(answerInput);
                if (!questions.isEmpty() && !TextUtils.isEmpty(answer)) {
                    String[] sensitiveWords = AppUtils.findSensitiveWords(activity, answer);
                    if (sensitiveWords.length > 0) {
                        AppUtils.highlightKeywords(activity, answerInput, sensitiveWords);
                        // The confirm callback uses mode 4, which SaveActionCallback handles in
                        // its default branch by calling saveWordReplacement.
                        AppUtils.showConfirmDialog(activity, "\u63d0\u793a",
                                StringJoiner.concat("\u201c", TextUtils.join("\u3001", sensitiveWords),
                                        "\u201d\u5c5e\u4e8e\u654f\u611f\u8bcd\uff0c\u662f\u5426\u7ee7\u7eed\u4fdd\u5b58"),
                                "\u4fdd\u5b58", "\u53bb\u4fee\u6539", new SaveActionCallback(activity, questions, answer, position, 4), null);
                    } else {
                        // Without sensitive words the replacement is saved right away and the
                        // androidx dialog is dismissed.
                        activity.saveWordReplacement(questions.toArray(new String[0]), answer, position);
                        ((androidx.appcompat.app.AlertDialog) dialog).dismiss();
                    }
                }
                return;
            }
            default: {
                TagListAdapter helper = (TagListAdapter) target;
                String pageType = helper.rootDir;
                // The three debug lines log page type, voice id and plan id before any branch
                // runs.
                Logger.debug("EditScriptDialogHelper", "getView: pageType:" + pageType);
                String voiceId = helper.selectedTag;
                Logger.debug("EditScriptDialogHelper", "getView: voiceId:" + voiceId);
                Logger.debug("EditScriptDialogHelper", "getView: planId:" + helper.rootPath);
                // A null selectedTag means no voice is set, and nothing is played. On the edit
                // page the prompt's confirm goes to ActionClickListener in mode 0; elsewhere an
                // information dialog with no callback is shown.
                if (voiceId == null) {
                    if (Objects.equals(pageType, "edit")) {
                        ActionClickListener callback = new ActionClickListener(helper, 0);
                        AppUtils.showConfirmDialog(helper.context, "\u63d0\u793a", "\u8bf7\u5148\u5b8c\u6210\u8bed\u97f3\u8bbe\u7f6e",
                                "\u53bb\u8bbe\u7f6e", "\u53d6\u6d88", callback, null);
                    } else {
                        AppUtils.showConfirmDialog(helper.context, "\u63d0\u793a",
                                "\u8bf7\u5b8c\u6210\u8bed\u97f3\u8bbe\u7f6e\u540e\uff0c\u518d\u8fdb\u884c\u8bed\u97f3\u8bdd\u672f\u7684\u751f\u6210\u4e0e\u8bd5\u542c",
                                "\u77e5\u9053\u4e86", "", null, null);
                    }
                } else {
                    TagViewHolder holder = (TagViewHolder) layout;
                    TextView titleView = holder.titleView;
                    ImageView playIcon = holder.iconView;
                    PlaybackCallback callback = (PlaybackCallback) dialog;
                    // With a voice selected, the text is spoken through the adapter's file helper,
                    // given the holder's title and icon views, this row's position and the
                    // callback.
                    helper.fileHelper.speak((String) text, titleView, playIcon, this.position, callback);
                }
                return;
            }
        }
    }
}
