/*
 * Lists a plan's sensitive-word replacement pairs newest first. Each row shows one line per
 * sensitive word plus a green replacement line, and its two icons get WordItemClickListener
 * instances that carry the real array index. getView walks the words array from its end, so
 * display position 0 is the last stored pair, and the listener indexes the public words field with
 * the stored index.
 */
package app.settings;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.ReplaceQASensitiveWord;
import com.garrato.af_pub.plans.Interactions.QuestionInteraction;

import app.plan.PlanManager;

public final class ReplaceWordAdapter extends BaseAdapter {
	public final ReplaceQASensitiveWord activity;
    /**
     * Public and mutable because WordItemClickListener reads it directly; null counts as zero
     * rows.
     */
    public QuestionInteraction.ManyToOneStringPair[] words;
	public final QuestionInteraction interaction;
	public ReplaceWordAdapter(ReplaceQASensitiveWord context, QuestionInteraction.ManyToOneStringPair[] defaultPairs, String planId) {
		activity = context;
        words = defaultPairs;
        // Looked up once, when the adapter is built, from the plan with the given id.
        interaction = PlanManager.getInstance(context)
                .getPlan(planId)
                .getInteractionInfo()
                .getQuestionInteraction();

	}
    public TextView createWordView(String text) {
        // 获取 8dp 的像素值
        float density = activity.getResources().getDisplayMetrics().density;
        // Converts dp to pixels and truncates: at density 2.75, 8dp gives 22px and the 30dp line
        // height gives 82px.
        int w_8dp_px = (int) (8 * density);

        // 创建 TextView
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_size_16sp));
        textView.setPadding(w_8dp_px, 0, w_8dp_px, 0);
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundResource(R.drawable.text_border);
        textView.setGravity(Gravity.CENTER_VERTICAL); // 垂直居中
        textView.setLines(1); // 显示一行
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (30 * density) // 高度 30dp
        ));
        return textView;
    }

	@Override
	public int getCount() {
        return words != null ? words.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// Reversed in the same way as getView: with four pairs, position 1 returns words[2].
		return words[getCount() - 1 - position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated on each call and the passed view is ignored, so listeners and
		// lines never carry over from one row to another.
		view = LayoutInflater.from(activity).inflate(R.layout.qa_sheet_item, parent, false);
		android.support.v4.media.session.p_2 holder = new android.support.v4.media.session.p_2(14, false);
		holder.b = (TextView) view.findViewById(R.id.editPlanName);
		holder.c = (LinearLayout) view.findViewById(R.id.focus_sheet_layout);

		ImageView removeIcon = view.findViewById(R.id.item_remove_icon);
		ImageView accessIcon = view.findViewById(R.id.view_detail_arrow);
		// Both listeners receive the array index, so WordItemClickListener reads words without
		// reversing the index again.
		accessIcon.setOnClickListener(new WordItemClickListener(this, getCount() - 1 - position, 0));
		removeIcon.setOnClickListener(new WordItemClickListener(this,  getCount() - 1 - position, 1));
		view.setTag(holder);

		((LinearLayout)holder.c).removeAllViews();
		QuestionInteraction.ManyToOneStringPair pair = words[getCount() - 1 - position];
		// 添加敏感词 TextView
		for (String many : pair.many) {
			TextView qView = createWordView("敏感词：" + many);
			((LinearLayout) holder.c).addView(qView);
		}

		// 添加替换词 TextView
		String one = pair.one;
		// With a null or empty replacement, the line is still added but shows no text.
		String replaceWordsContent = TextUtils.isEmpty(one) ? "" : "替换词：" + one;
		TextView replaceView = createWordView(replaceWordsContent);
        // Green is applied after creation and overrides the black set in createWordView.
        replaceView.setTextColor(Color.GREEN);
		((LinearLayout) holder.c).addView(replaceView);

		// Rows are numbered in display order, starting at 1.
		String title = "敏感词/替换词-"+(position+1);
		((TextView)holder.b).setText(title);
		return view;
	}
}
