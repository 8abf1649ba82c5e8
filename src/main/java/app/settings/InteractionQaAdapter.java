/*
 * Lists a plan's question-and-answer pairs newest first. getView walks the pairs array from its
 * end, adds one line per question and one answer line to each row, and gives the row's two icons
 * QAItemClickListener instances that carry the real array index. The listener indexes the current
 * pairs field with that stored index, so replacing the array changes what an already bound row's
 * icons act on until the list is redrawn.
 */
package app.settings;

import android.graphics.Color;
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
import com.garrato.af_pub.activity.InteractionQuestionActivity;
import com.garrato.af_pub.plans.Interactions.QuestionInteraction;

import app.plan.PlanManager;
import app.core3.AppUtils;

public final class InteractionQaAdapter extends BaseAdapter {
	public final InteractionQuestionActivity activity;
    /**
     * Public and mutable because QAItemClickListener reads it directly; getCount treats null as
     * zero rows.
     */
    public QuestionInteraction.QAPair[] pairs;
	public final QuestionInteraction interaction;
	public InteractionQaAdapter(InteractionQuestionActivity context, QuestionInteraction.QAPair[] defaultPairs, String planId) {
		activity = context;
        pairs = defaultPairs;
        // Looked up once, when the adapter is built, from the plan with the given id.
        interaction = PlanManager.getInstance(context)
                .getPlan(planId)
                .getInteractionInfo()
                .getQuestionInteraction();

	}
    public TextView createQaView(CharSequence text) {
        // 获取 8dp 的像素值
        float density = activity.getResources().getDisplayMetrics().density;
        // Converts dp to pixels by screen density and truncates the result: at density 1.5, 8dp
        // gives 12px and the 30dp height below gives 45px.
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
        return pairs != null ? pairs.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// Reverses the order so that position 0 returns the last element; with three pairs,
		// position 0 maps to pairs[2] and position 2 maps to pairs[0].
		return pairs[getCount() - 1 - position];
	}

	@Override
	public long getItemId(int position) {
		// The id is the display position, not the reversed array index.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated on every call and the passed view is not reused, so the row's
		// children and listeners are always built from scratch.
		view = LayoutInflater.from(activity).inflate(R.layout.qa_sheet_item, parent, false);
		android.support.v4.media.session.p_2 holder = new android.support.v4.media.session.p_2(18, false);
		holder.b = (TextView) view.findViewById(R.id.editPlanName);
		holder.c = (LinearLayout) view.findViewById(R.id.focus_sheet_layout);

		ImageView removeIcon = view.findViewById(R.id.item_remove_icon);
		ImageView accessIcon = view.findViewById(R.id.view_detail_arrow);
		// Both listeners receive the array index, not the display position, so QAItemClickListener
		// can index pairs directly without reversing it again.
		accessIcon.setOnClickListener(new QAItemClickListener(this, getCount() - 1 - position, 0));
		removeIcon.setOnClickListener(new QAItemClickListener(this,  getCount() - 1 - position, 1));
		view.setTag(holder);

		((LinearLayout)holder.c).removeAllViews();
		QuestionInteraction.QAPair pair = pairs[getCount() - 1 - position];
		// 添加问句 TextView
		for (String question : pair.questions) {
			TextView qView = createQaView("问：" + question);
			((LinearLayout) holder.c).addView(qView);
		}

		// 添加答句 TextView
		String answer = pair.answer;
		// A null or empty answer is shown as a red ignored marker instead of an empty answer line.
		CharSequence replyContent = answer != null && !answer.isEmpty() ? "答：" + pair.answer : AppUtils.createColoredSpan(Color.RED, 2, -1, "答：[忽略]");
		((LinearLayout) holder.c).addView(createQaView(replyContent));

		// Numbering follows display order, so the last stored pair is titled 问答组合1.
		String title = "问答组合"+(position+1);
		((TextView)holder.b).setText(title);
		return view;
	}
}
