/*
 * Handles taps on the add-QA control of a review match row, using the row's question text as
 * input. Both branches reach the ReviewDetailActivity through holder.owner.activity. If that
 * activity has no questionInteraction, the tap ends after a short toast. Otherwise mode 0 builds
 * the entry dialog and wires its buttons. Any other mode hands the plan id and question to
 * SelectExistingQaActivity and waits for its result.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.playback.DialogParams;
import androidx.appcompat.app.AlertDialog;
import app.core.DialogBuilder;
import app.session.AudienceQuestion;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.ReviewDetailActivity;
import com.garrato.af_pub.activity.SelectExistingQaActivity;

/** mode 0 opens a dialog to create a QA for the question, otherwise links it to an existing QA. */
public final class AddQaClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; 0 picks the dialog branch and every other value the linking branch.
     */
    public final int mode;
    public final ItemViewHolder holder;
    public final AudienceQuestion item;

    public AddQaClickListener(ItemViewHolder itemViewHolder, AudienceQuestion audienceQuestion, int i) {
        this.mode = i;
        this.holder = itemViewHolder;
        this.item = audienceQuestion;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ReviewDetailActivity reviewDetailActivity = this.holder.owner.activity;
                // A null questionInteraction leaves nothing to add a pair to, so the click stops
                // after the toast (duration 0 is Toast.LENGTH_SHORT).
                if (reviewDetailActivity.questionInteraction == null) {
                    Toast.makeText(reviewDetailActivity, "该方案已被删除，不支持新建问答", 0).show();
                    return;
                }
                String str = this.item.question;
                View inflate = reviewDetailActivity.getLayoutInflater().inflate(R.layout.add_qa_dialog, null);
                LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.questions_layout);
                ImageView imageView = (ImageView) inflate.findViewById(R.id.add_question_button);
                EditText editText = (EditText) inflate.findViewById(R.id.answer_text);
                TextView textView = (TextView) inflate.findViewById(R.id.s_button);
                TextView textView2 = (TextView) inflate.findViewById(R.id.not_s_button);
                // One question row is inflated with attachToRoot false and then added by hand. The
                // dialog therefore opens with the clicked question already filled in. The row's
                // delete button is bound to the same questions_layout.
                View inflate2 = reviewDetailActivity.getLayoutInflater().inflate(R.layout.qa_item_content, linearLayout, false);
                ((ImageView) inflate2.findViewById(R.id.delete_button)).setOnClickListener(new RemoveItemClickListener(linearLayout, 3));
                linearLayout.addView(inflate2);
                ((EditText) inflate2.findViewById(R.id.question_input)).setText(str);
                // The add button gets the same linearLayout, so extra question rows go into the
                // list that the confirm listener is also given.
                imageView.setOnClickListener(new MultiActionClickListener(reviewDetailActivity, 7, linearLayout));
                DialogBuilder dialogBuilder = new DialogBuilder(reviewDetailActivity);
                dialogBuilder.setCustomView(inflate);
                ((DialogParams) dialogBuilder.data).cancelable = false;
                AlertDialog createDialog = dialogBuilder.createDialog();
                // The two buttons are wired only after createDialog, because both listeners take
                // the dialog instance.
                textView.setOnClickListener(new ActionClickListener2(reviewDetailActivity, linearLayout, editText, createDialog));
                textView2.setOnClickListener(new DismissDialogListener(createDialog, 4));
                Window window = createDialog.getWindow();
                window.setBackgroundDrawableResource(R.drawable.dialog_bg);
                createDialog.show();
                // The size is set after show() and overrides the window's default size. It is 90%
                // of the screen width by 60% of its height. For example, a 1080 x 2400 display
                // gives 972 x 1440 pixels.
                window.setLayout((int) (reviewDetailActivity.getResources().getDisplayMetrics().widthPixels * 0.9d), (int) (reviewDetailActivity.getResources().getDisplayMetrics().heightPixels * 0.6d));
                return;
            default:
                ReviewDetailActivity reviewDetailActivity2 = this.holder.owner.activity;
                if (reviewDetailActivity2.questionInteraction == null) {
                    Toast.makeText(reviewDetailActivity2, "该方案已被删除，不支持关联问答", 0).show();
                    return;
                }
                String str2 = this.item.question;
                Intent intent = new Intent(reviewDetailActivity2, (Class<?>) SelectExistingQaActivity.class);
                intent.putExtra("planId", reviewDetailActivity2.planId);
                intent.putExtra("question", str2);
                // The selection screen gets the plan id and the raw question, and its result comes
                // back to ReviewDetailActivity with request code 1.
                reviewDetailActivity2.startActivityForResult(intent, 1);
                return;
        }
    }
}
