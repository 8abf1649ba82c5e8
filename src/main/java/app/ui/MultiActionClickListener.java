/*
 * Runs one of twelve click actions chosen by kind, casting the captured owner and extra to the
 * types that branch expects. A mismatched owner or extra throws ClassCastException on click. The
 * branches start voice input into an EditText, add removable rows to a container, speak or play
 * text and voice samples, and merge the current question into an existing question-answer pair and
 * save the plan. They also open a review detail screen, hide the keyboard before posting login
 * work, or dismiss a dialog and notify a listener.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.emoji2.text.k_2;
import app.core.AudioScriptRenderer;
import app.core3.AppUtils;
import app.core3.Logger;
import app.core3.OnFinishedListener;
import app.live.login.BaseLoginHelper;
import app.plan.PlanManager;
import app.home.LiveItem;
import app.session.AudienceQuestion;
import app.settings.SwitchableListAdapter;
import app.shared.ScriptPolishCallback;
import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;
import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;
import com.garrato.af_pub.activity.InteractionQuestionActivity;
import com.garrato.af_pub.activity.ReferenceQaActivity;
import com.garrato.af_pub.activity.ReplaceQASensitiveWord;
import com.garrato.af_pub.activity.ReviewDetailActivity;
import com.garrato.af_pub.activity.SelectExistingQaActivity;
import com.garrato.af_pub.activity.VoiceActivity;
import com.garrato.af_pub.fragment.HomeFragmentReview;
import com.garrato.af_pub.plans.Interactions.QuestionInteraction;
import com.garrato.af_pub.plans.PlanDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Shared click listener; the kind selects which action runs with the captured owner and extra value. */
public final class MultiActionClickListener implements View.OnClickListener {

    /**
     * Values 0 to 11 have their own branch; any other value falls to the default, which treats
     * owner as a Dialog.
     */
    public final int kind;

    public final Object owner;
    /**
     * Its meaning depends on kind: an EditText, LinearLayout, TextView, QAPair, ImageView,
     * LiveItem or OnFinishedListener.
     */
    public final Object extra;

    public MultiActionClickListener(Object owner, int kind, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        // Used only by kind 8 as the search position into the activity's qaPairs.
        int index = 0;
        Object extra = this.extra;
        Object owner = this.owner;
        switch (this.kind) {
            case 0:
                AiAfterSaleScriptsActivity activity = (AiAfterSaleScriptsActivity) owner;
                activity.getClass();
                // Voice input is started from the activity, with a callback built from the same
                // activity, the target EditText and the code 14.
                AppUtils.startVoiceInput(activity, new android.support.v4.media.session.p_2(activity, (EditText) extra, 14, false));
                break;
            case 1:
                AiCustomizeScriptsActivity activity2 = (AiCustomizeScriptsActivity) owner;
                activity2.getClass();
                AppUtils.startVoiceInput(activity2, new android.support.v4.media.session.p_2(activity2, (EditText) extra, 14, false));
                break;
            case 2:
                ScriptPolishCallback errorListHelper = (ScriptPolishCallback) owner;
                errorListHelper.getClass();
                android.support.v4.media.session.p_2 listener = new android.support.v4.media.session.p_2(errorListHelper, (EditText) extra, 15, false);
                // Unlike kinds 0 and 1, the context for voice input is the helper's activity,
                // while the callback is built from the helper itself with code 15.
                AppUtils.startVoiceInput(errorListHelper.activity, listener);
                break;
            case 3:
                ((InteractionQuestionActivity) owner).addQaItemView((LinearLayout) extra);
                break;
            case 4:
                AudioScriptRenderer audioScriptRenderer = ((InteractionQuestionActivity) owner).speechTask;
                TextView textView = (TextView) extra;
                // The text is trimmed before it is handed to speechTask together with the view it
                // came from.
                audioScriptRenderer.prepare(textView, textView.getText().toString().trim());
                break;
            case 5:
                ReferenceQaActivity activity3 = (ReferenceQaActivity) owner;
                activity3.getClass();
                LayoutInflater inflater = LayoutInflater.from(activity3);
                LinearLayout container = (LinearLayout) extra;
                // The row is inflated without attaching so it takes the container's layout params,
                // then added explicitly. Its delete icon removes it through a
                // RemoveItemClickListener of kind 1 over the same container.
                View rowView = inflater.inflate(R.layout._item_add_qa_line, container, false);
                ((ImageView) rowView.findViewById(R.id.iv_delete_qa)).setOnClickListener(new RemoveItemClickListener(container, 1));
                container.addView(rowView);
                break;
            case 6:
                ((ReplaceQASensitiveWord) owner).addWordView((LinearLayout) extra);
                break;
            case 7:
                LinearLayout container2 = (LinearLayout) extra;
                // Same row layout as kind 5, but its delete listener uses kind 3.
                View rowView2 = ((ReviewDetailActivity) owner).getLayoutInflater().inflate(R.layout._item_add_qa_line, container2, false);
                ((ImageView) rowView2.findViewById(R.id.iv_delete_qa)).setOnClickListener(new RemoveItemClickListener(container2, 3));
                container2.addView(rowView2);
                break;
            case 8:
                ExistingQaAdapter adapter = (ExistingQaAdapter) owner;
                adapter.getClass();
                SelectExistingQaActivity activity4 = adapter.activity;
                activity4.getClass();
                PlanManager planManager = PlanManager.getInstance(activity4);
                // A null plan means no saved details for planId; the user sees a toast and the
                // screen stays open.
                PlanDetails details = planManager.getPlan(activity4.planId);
                if (details != null) {
                    QuestionInteraction qaInteraction = details.getInteractionInfo().getQuestionInteraction();
                    List<String> questions = new ArrayList<>();
                    QuestionInteraction.QAPair qaPair = (QuestionInteraction.QAPair) extra;
                    // The new pair keeps the original answer and lists the original questions
                    // followed by the activity's current question. For example, questions {A, B}
                    // become {A, B, Q}.
                    Collections.addAll(questions, qaPair.questions);
                    questions.add(activity4.question);
                    QuestionInteraction.QAPair qaPair2 = new QuestionInteraction.QAPair(questions.toArray(new String[0]), qaPair.answer);
                    // Find the position of the original pair by identity
                    while (true) {
                        // The search compares by reference, so only the exact QAPair instance
                        // passed in as extra matches. With three pairs and the match at position
                        // 2, index ends at 2; with no match it becomes -1 and the click returns
                        // without saving.
                        if (index < activity4.qaPairs.size()) {
                            if (activity4.qaPairs.get(index) == qaPair) {
                                break;
                            } else {
                                index++;
                            }
                        } else {
                            index = -1;
                            break;
                        }
                    }
                    if (index != -1) {
                        // The index found in the activity's qaPairs is used to remove from the
                        // plan's QuestionInteraction, so both lists must be in the same order.
                        // Otherwise a different pair would be replaced.
                        qaInteraction.removeQAPair(index);
                        qaInteraction.addQAPair(qaPair2);
                        planManager.savePlan(details);
                        // -1 is Activity.RESULT_OK, telling the caller that the plan changed.
                        activity4.setResult(-1, new Intent());
                        activity4.finish();
                        break;
                    } else {
                        return;
                    }
                } else {
                    // A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(activity4, "无法获取计划详情", 0).show();
                    break;
                }
            case 9:
                VoiceActivity activity5 = (VoiceActivity) owner;
                activity5.getClass();
                ImageView imageView2 = (ImageView) extra;
                // The tag holds the voice URL, which VoiceTaskRunnable sets on each play button.
                String str = (String) imageView2.getTag();
                ImageView imageView3 = activity5.playingIcon;
                // Tapping the icon that is already playing acts as stop: the player is released
                // and its icon reset.
                if (imageView3 == imageView2) {
                    activity5.releasePlayer();
                    activity5.resetPlayIcon(imageView2);
                    break;
                } else {
                    // Only one icon shows the playing state: the previous one is reset before this
                    // one is marked.
                    if (imageView3 != null) {
                        activity5.resetPlayIcon(imageView3);
                    }
                    imageView2.setImageResource(R.drawable.ic_voice_play);
                    activity5.playingIcon = imageView2;
                    // Any earlier player is released before a new MediaPlayer is created, so two
                    // samples never play at once.
                    activity5.releasePlayer();
                    try {
                        activity5.player = new MediaPlayer();
                        activity5.player.setDataSource(str);
                        activity5.player.prepareAsync();
                        activity5.player.setOnPreparedListener(new PlayerPreparedListener(activity5, 1));
                        activity5.player.setOnCompletionListener(new PlaybackCompletionListener2(activity5, imageView2));
                        activity5.player.setOnErrorListener(new VoicePlaybackErrorListener(activity5, imageView2));
                        break;
                    } catch (IOException e) {
                        Logger.error("VoiceActivity", "播放失败: " + e.getMessage());
                        activity5.resetPlayIcon(imageView2);
                        activity5.releasePlayer();
                        break;
                    }
                }
            case 10:
                // The adapter's data field is expected to hold the HomeFragmentReview that owns
                // the list.
                HomeFragmentReview homeFragmentReview2 = (HomeFragmentReview) ((SwitchableListAdapter) owner).data;
                // Nothing happens when getActivity() returns null or the fragment is destroyed.
                if (homeFragmentReview2.getActivity() != null && !homeFragmentReview2.paused) {
                    Intent intent = new Intent(homeFragmentReview2.getActivity(), ReviewDetailActivity.class);
                    LiveItem item = (LiveItem) extra;
                    intent.putExtra("name", item.getTitle());
                    intent.putExtra("planId", item.planId);
                    intent.putExtra("platform", item.platform);
                    intent.putExtra("startTimeStr", item.startTime);
                    intent.putExtra("duration", item.duration);
                    intent.putExtra("voiceCreditsUsed", item.voiceCreditsUsed);
                    // Each record is flattened to "question::answer", and a null answer becomes an
                    // empty string. For example, question Q with no answer yields "Q::". A null
                    // qaRecords list still sends an empty list.
                    ArrayList arrayList2 = new ArrayList();
                    List<AudienceQuestion> list = item.qaRecords;
                    if (list != null) {
                        for (AudienceQuestion record : list) {
                            arrayList2.add(record.question + "::" + (record.answer != null ? record.answer : ""));
                        }
                    }
                    intent.putStringArrayListExtra("qaRecordsList", new ArrayList<>(arrayList2));
                    homeFragmentReview2.startActivity(intent);
                    break;
                } else {
                    return;
                }
            case 11:
                BaseLoginHelper loginHelper = (BaseLoginHelper) owner;
                ((InputMethodManager) loginHelper.context.getSystemService("input_method")).hideSoftInputFromWindow(((TextView) extra).getWindowToken(), 0);
                // The follow-up work is posted to stateHandler rather than run inline, with the
                // helper, the clicked view and the TextView.
                loginHelper.stateHandler.post(new k_2(loginHelper, view, (TextView) extra, 6));
                break;
            default:
                ((Dialog) owner).dismiss();
                OnFinishedListener finishedListener = (OnFinishedListener) extra;
                if (finishedListener != null) {
                    finishedListener.onFinished();
                }
                break;
        }
    }
}
