package androidx.emoji2.text;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrato.af_pub.activity.HomeActivity;

import java.util.ArrayList;
import java.util.Arrays;

import app.audio.rewrite.AudioScriptHelper;
import app.core3.AppUtils;
import app.core3.TagListAdapter;
import app.interaction.InteractionHandler;
import app.interaction.QAVector;
import app.interaction.VectorStore;
import app.live.login.BaseLoginHelper;
import app.ui.ConfirmClickListener;
import app.ui.DownloadLinkHandler;
import app.ui.PlanActionHandler;

/**
 * The app's posted tasks (despite the package, this is app code):
 * 0 refreshes the sentence list of the edit-script dialog from the edited text;
 * 1 offers an app update; 2 tells why a plan cannot start;
 * 6 hands a typed phone number or SMS code to the platform login;
 * 7 answers a room question by the nearest Q&A vector.
 */
public final class k_2 implements Runnable {
    /**
     * The lowest cosine similarity at which a stored question counts as the same question.
     */
    public static final float ANSWER_THRESHOLD = 0.85f;

    public final int kind;
    public final Object owner;
    public final Object first;
    public final Object second;
    public final Object third;

    public k_2(Editable editable, EditText editText, TagListAdapter adapter, AudioScriptHelper helper) {
        this.kind = 0;
        this.owner = adapter;
        this.first = editable;
        this.second = editText;
        this.third = helper;
    }

    public k_2(Object owner, Object first, Object second, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = null;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // The circled numbers are the dialog's own markers, not part of the script.
                String text = first.toString().replaceAll("[①-⑳]", "");
                TagListAdapter adapter = (TagListAdapter) owner;
                adapter.tags = new ArrayList<>(Arrays.asList(AppUtils.splitSentences(text)));
                adapter.notifyDataSetChanged();
                return;
            }
            case 1: {
                HomeActivity activity = (HomeActivity) owner;
                String url = (String) second;
                AppUtils.showConfirmDialog(activity, "发现新版本", (String) first, "立即更新", "稍后",
                        new DownloadLinkHandler(activity, url, 0), null);
                return;
            }
            case 2: {
                Dialog dialog = AppUtils.dialog;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                AppUtils.showConfirmDialog((Activity) owner, "无法开播", (String) first, "我知道了", "", null, null);
                ((PlanActionHandler) second).handleResult(false);
                return;
            }
            case 6: {
                BaseLoginHelper helper = (BaseLoginHelper) owner;
                String text = ((TextView) second).getText().toString().trim();
                // The input row's tag says what it asks for: 2 a phone number, 1 an SMS code.
                if ((int) ((View) first).getTag() == 2) {
                    helper.onUrlChanged(text);
                } else {
                    helper.onError(text);
                }
                return;
            }
            default: {
                InteractionHandler handler = (InteractionHandler) owner;
                if (!handler.running.get()) {
                    return;
                }
                String question = (String) first;
                float[][] vectors = VectorStore.fetchVectors(handler.context, new String[]{question});
                String answer = null;
                float best = ANSWER_THRESHOLD;
                // Without the question's vector (the fetch failed) nothing matches.
                float[] vector = vectors == null ? null : vectors[0];
                for (QAVector pair : vector == null ? new QAVector[0] : handler.pairs) {
                    float score = pair.vector == null ? -1 : VectorStore.cosine(vector, pair.vector);
                    if (score >= best) {
                        best = score;
                        answer = pair.answer;
                    }
                }
                handler.deliverAnswer((ConfirmClickListener) second, question, answer, true);
            }
        }
    }
}
