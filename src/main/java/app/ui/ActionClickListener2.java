/*
 * One click listener shared by several dialogs. The kind picks the branch of onClick and fixes
 * what host, first, second and dialog hold, each cast to a different type in each branch. Branches
 * 0, 1 and 4 check their fields and, on empty input, show a toast and leave the dialog open.
 * Branch 2 saves polished text, and branch 3 only starts speech and closes nothing.
 */
package app.ui;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;
import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;
import com.garrato.af_pub.activity.InteractionQuestionActivity;
import com.garrato.af_pub.activity.ReviewDetailActivity;
import com.garrato.af_pub.plans.Interactions.QuestionInteraction;

import java.util.ArrayList;

import app.core3.AppUtils;
import app.plan.PlanManager;
import app.shared.ScriptPolishCallback;
import app.text.StringJoiner;

/**
 * Save buttons of several dialogs, picked by kind: 0 the after-sale validity dialog, 1 the custom
 * info dialog, 2 the polish result, 3 the answer preview icon, 4 the new Q&A dialog of a review.
 */
public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * These are typed Object because each kind casts them differently; for kind 0, first is the
     * validity-days field and second the reservation radio button.
     */
    public final Object host;
    public final Object first;
    public final Object second;
    public final Object dialog;
    public final int kind;

    public ActionClickListener2(Object host, Object first, Object second, Object dialog, int kind) {
        this.host = host;
        this.first = first;
        this.second = second;
        this.dialog = dialog;
        this.kind = kind;
    }

    /**
     * This shortcut fixes kind 4, which the default branch handles.
     */
    public ActionClickListener2(ReviewDetailActivity activity, LinearLayout questions, EditText answer, Dialog dialog) {
        this(activity, questions, answer, dialog, 4);
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                AiAfterSaleScriptsActivity activity = (AiAfterSaleScriptsActivity) host;
                // textOf does not trim, so a field holding only spaces passes this check.
                String days = StringJoiner.textOf((EditText) first);
                if (TextUtils.isEmpty(days)) {
                    Toast.makeText(activity, "有效核销期不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The reservation choice is stored as the string "1" or "0", and the last argument
                // is passed empty.
                String reservation = ((RadioButton) second).isChecked() ? "1" : "0";
                AppUtils.saveAfterSaleInfo(activity, activity.planId, reservation, days, "");
                // Reloading before the dismiss lets the screen show the values just saved.
                activity.loadAfterSaleInfo();
                ((Dialog) dialog).dismiss();
                return;
            }
            case 1: {
                AiCustomizeScriptsActivity activity = (AiCustomizeScriptsActivity) host;
                String title = StringJoiner.textOf((EditText) first);
                String content = StringJoiner.textOf((EditText) second);
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                    Toast.makeText(activity, "标题和内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                ((Dialog) dialog).dismiss();
                // Polishing is offered first; declining saves the text as typed.
                AppUtils.showConfirmDialog(activity, "提示", "是否使用AI润色该定制信息？", "润色", "直接保存",
                        new ActivityCallbackTask(activity, title, content, 0), new ActivityCallbackTask(activity, title, content, 1));
                return;
            }
            case 2: {
                ScriptPolishCallback callback = (ScriptPolishCallback) host;
                // Here first holds the polished text itself rather than a view; it is saved under
                // the title the callback carried.
                callback.activity.saveCustomizeInfo(callback.title, (String) first);
                ((Dialog) dialog).dismiss();
                return;
            }
            case 3: {
                InteractionQuestionActivity activity = (InteractionQuestionActivity) host;
                TextView answer = (TextView) first;
                // In this branch the dialog slot holds the ViewActionHandler passed to speak, not
                // a dialog.
                activity.speechTask.speak(answer.getText().toString(), answer, (ImageView) second, 0, (ViewActionHandler) dialog);
                return;
            }
            default: {
                ReviewDetailActivity activity = (ReviewDetailActivity) host;
                LinearLayout rows = (LinearLayout) first;
                ArrayList<String> questions = new ArrayList<>();
                // Blank questions are skipped, so rows added with ＋ and left empty add nothing.
                for (int i = 0; i < rows.getChildCount(); i++) {
                    // The first row (qa_item_content) holds question_input; the rows that ＋ adds
                    // (_item_add_qa_line, shared with the reference Q&A dialog) hold eqe_editable_question.
                    EditText field = rows.getChildAt(i).findViewById(R.id.question_input);
                    if (field == null) {
                        field = rows.getChildAt(i).findViewById(R.id.eqe_editable_question);
                    }
                    String question = StringJoiner.trimmedText(field);
                    if (!TextUtils.isEmpty(question)) {
                        questions.add(question);
                    }
                }
                String answer = StringJoiner.trimmedText((EditText) second);
                // Saving needs at least one non-blank question and a non-blank trimmed answer.
                if (questions.isEmpty() || TextUtils.isEmpty(answer)) {
                    Toast.makeText(activity, "问题和答案不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // All the questions in the dialog become one pair that shares the single answer.
                activity.questionInteraction.addQAPair(new QuestionInteraction.QAPair(questions.toArray(new String[0]), answer));
                PlanManager planManager = PlanManager.getInstance(activity);
                // Goes through the plan store so that the new pair is written to disk for the
                // activity's plan id.
                planManager.savePlan(planManager.getPlan(activity.planId));
                ((Dialog) dialog).dismiss();
            }
        }
    }
}
