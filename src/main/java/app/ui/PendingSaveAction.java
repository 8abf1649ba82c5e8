/*
 * Holds a pending confirm step and applies its result to the screen it was made for when onConfirm
 * runs. The constructor used fixes kind. onConfirm casts target and payload back to that
 * constructor's types: a String[] of questions, an ArrayList of question strings, or a String.
 */
package app.ui;

import android.widget.Toast;

import app.core3.ActionCallback;
import app.ui.VoiceItem;

import com.garrato.af_pub.activity.ReferenceQaActivity;
import com.garrato.af_pub.activity.ReviewDetailActivity;
import com.garrato.af_pub.activity.VoiceActivity;
import com.garrato.af_pub.plans.Interactions.QuestionInteraction;

import java.io.Serializable;
import java.util.ArrayList;

/** kind selects the owner of the pending work: 0 reference QA, 1 review detail, 2 voice. */
public final class PendingSaveAction implements ActionCallback {
    public final int kind;
    public final Object target;
    public final Serializable payload;
    public final String text;

    /**
     * The int argument is not stored; kind is 0 whichever value is passed.
     */
    public PendingSaveAction(ReferenceQaActivity referenceQaActivity, String[] strArr, String str, int i) {
        this.kind = 0;
        this.target = referenceQaActivity;
        this.payload = strArr;
        this.text = str;
    }

    public PendingSaveAction(ReviewDetailActivity reviewDetailActivity, ArrayList arrayList, String str) {
        this.kind = 1;
        this.target = reviewDetailActivity;
        this.payload = arrayList;
        this.text = str;
    }

    /**
     * The first string goes into text and the second into payload; the VoiceItem argument is not
     * kept.
     */
    public PendingSaveAction(VoiceActivity voiceActivity, String str, String str2, VoiceItem scriptItem) {
        this.kind = 2;
        this.target = voiceActivity;
        this.text = str;
        this.payload = str2;
    }

    @Override
    public void onConfirm() {
        Serializable serializable = this.payload;
        String str = this.text;
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                ReferenceQaActivity referenceQaActivity = (ReferenceQaActivity) obj;
                QuestionInteraction.QAPair qAPair = new QuestionInteraction.QAPair((String[]) serializable, str);
                // This path stores the plan through planManager and shows a success toast. The
                // review-detail path below only adds the pair to questionInteraction.
                referenceQaActivity.questionInteraction.addQAPair(qAPair);
                referenceQaActivity.planManager.savePlan(referenceQaActivity.planDetails);
                Toast.makeText(referenceQaActivity, "保存成功", 0).show();
                return;
            case 1:
                ReviewDetailActivity reviewDetailActivity = (ReviewDetailActivity) obj;
                // The list is copied into a String[] because QAPair takes an array; an empty list
                // gives a pair with no questions.
                String[] questions = (String[]) ((ArrayList) serializable).toArray(new String[0]);
                QuestionInteraction.QAPair qAPair2 = new QuestionInteraction.QAPair(questions, str);
                reviewDetailActivity.questionInteraction.addQAPair(qAPair2);
                return;
            default:
                VoiceActivity voiceActivity = (VoiceActivity) obj;
                // The strings go back in the order the constructor received them.
                voiceActivity.confirmVoice(str, (String) serializable);
                return;
        }
    }
}
