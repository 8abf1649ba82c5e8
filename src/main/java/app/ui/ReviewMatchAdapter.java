/*
 * Lists audience questions on the review detail page and shows how each one matched against the
 * preset question-answer pairs. The constructor gathers every preset question text into a set.
 * getView then checks each item's matchResult in a fixed order: blacklist marker, ignore marker,
 * exact preset match, then fuzzy or no match. Only the last case shows the action panel and binds
 * its two click listeners.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.ReviewDetailActivity;
import com.garrato.af_pub.plans.Interactions.QuestionInteraction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import androidx.core.content.ContextCompat;
import app.session.AudienceQuestion;
import app.core3.AppUtils;
import app.text.StringJoiner;

public final class ReviewMatchAdapter extends BaseAdapter {

    public final ReviewDetailActivity activity;
    public final ArrayList items;//AudienceQuestion
    /**
     * Filled once in the constructor. It stays empty when the activity has no question interaction
     * or no pairs, and duplicate question texts collapse into one entry.
     */
    public final HashSet presetQuestions = new HashSet();

    public ReviewMatchAdapter(ReviewDetailActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
        if (activity.questionInteraction != null) {
            QuestionInteraction.QAPair[] pairs = activity.questionInteraction.getQAPairs();
            if (pairs != null) {
                int i = 0, len = pairs.length;
                while (i < len) Collections.addAll(presetQuestions, pairs[i++].questions);
            }
        }
    }

    public final int getCount() {return items.size();}
    public final Object getItem(int i) {return items.get(i);}
    public final long getItemId(int i) {return i;}

    public final View getView(int pos, View view, ViewGroup parent) {
        ItemViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_audience_question, parent, false);
            holder = new ItemViewHolder(this, view);
            view.setTag(holder);
        } else holder = (ItemViewHolder)view.getTag();
        AudienceQuestion item = (AudienceQuestion)items.get(pos);
        holder.titleView.setText(StringJoiner.concat("观众问题：", item.question));
        String matchResult = item.matchResult;
        View actionPanel = holder.container;
        TextView matchText = holder.subtitleView;
        TextView hintText = holder.statusView;
        ReviewMatchAdapter owner = holder.owner;
        // matchResult is compared with equals, so it must be non-null; the blacklist marker is
        // checked before any other rule, so it wins even for preset questions.
        if (matchResult.equals("[黑评]")) {
            matchText.setText(AppUtils.createColoredSpan(ContextCompat.getColor(owner.activity, 2131034870), 0, -1,
                    "命中黑评关键词，已做相应处理"));
            hintText.setText("不支持对命中黑评关键词的问题编辑回答");
            hintText.setVisibility(View.VISIBLE);
            actionPanel.setVisibility(View.GONE);
        } else {
            String question = item.question;
            if (matchResult.equals("[忽略]")) {
                String status;
                // A question of exactly one character gets its own hint and status text; any
                // longer question is reported as hitting the ignore rule.
                if (question.length() == 1) {
                    hintText.setText("暂不支持对仅有一个字的问题编辑回答");
                    status = "不支持仅有一个字的问题，已忽略";
                } else {
                    hintText.setText("请到“直播互动”中“问答”的编辑页面进行修改");
                    status = "命中[忽略]规则，已忽略";
                }
                matchText.setText(AppUtils.createColoredSpan(ContextCompat.getColor(owner.activity, 2131034859), 0, -1, status));
                hintText.setVisibility(View.VISIBLE);
                actionPanel.setVisibility(View.GONE);
            } else if (owner.presetQuestions.contains(question)) {
                // exact match with a preset question: editing happens on the preset QA page
                String status = "精准匹配：".concat(matchResult);
                // Here the span is given 0 and 5, the length of the five-character label 精准匹配：,
                // instead of the 0 and -1 used for the unlabeled messages.
                matchText.setText(AppUtils.createColoredSpan(ContextCompat.getColor(owner.activity, 2131034859), 0, 5, status));
                hintText.setText("请到“直播互动”中“问答”的编辑页面进行修改");
                hintText.setVisibility(View.VISIBLE);
                actionPanel.setVisibility(View.GONE);
            } else {
                // An empty matchResult means no preset matched; a non-empty one whose question is
                // not among the preset questions is shown as a fuzzy match.
                if (matchResult.isEmpty()) {
                    matchText.setText(AppUtils.createColoredSpan(ContextCompat.getColor(owner.activity, 2131034201), 0, -1,
                            "未能匹配预设问答"));
                } else {
                    String status = "模糊匹配：".concat(matchResult);
                    matchText.setText(AppUtils.createColoredSpan(ContextCompat.getColor(owner.activity, 2131034859), 0, 5, status));
                }
                // Every branch sets both the hint and panel visibility, because a recycled row may
                // carry the opposite state from its previous item; the listeners are rebound here
                // so they point at the current item.
                hintText.setVisibility(View.GONE);
                actionPanel.setVisibility(View.VISIBLE);
                holder.footerView.setOnClickListener(new AddQaClickListener(holder, item, 0));
                holder.actionView.setOnClickListener(new AddQaClickListener(holder, item, 1));
            }
        }
        return view;
    }

}
