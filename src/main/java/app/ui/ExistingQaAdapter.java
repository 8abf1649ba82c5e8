/*
 * Backs a list of question-answer pairs owned by a SelectExistingQaActivity, reading that
 * activity's qaPairs list on every call instead of keeping its own copy. Each row is inflated once
 * and cached through a PairViewHolder tag. On every bind, the row's container is refilled with one
 * generated text line per question plus one for the answer. The edit button also gets a fresh
 * listener bound to that row's pair.
 */
package app.ui;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.SelectExistingQaActivity;
import com.garrato.af_pub.plans.Interactions.QuestionInteraction;

/**
 * 实时互动 -> 问答 -> 查看已有问题-答案列表 -> 问答对列表适配器
 */
public final class ExistingQaAdapter extends BaseAdapter {

    public final SelectExistingQaActivity activity;

    public ExistingQaAdapter(SelectExistingQaActivity activity) {
        this.activity = activity;
    }

    /**
     * Count and items come straight from activity.qaPairs, so the list must be changed on the
     * activity before the adapter is notified; the item id is just the position.
     */
    public final int getCount() {return activity.qaPairs.size();}
    public final Object getItem(int pos) {return activity.qaPairs.get(pos);}
    public final long getItemId(int pos) {return pos;}

    /**
     * 创建并返回问答文本视图
     *
     * @param text 文本内容
     */
    public final TextView createQuestionView(String text) {
        SelectExistingQaActivity a = activity;
        final float density = a.getResources().getDisplayMetrics().density;
        // Horizontal padding is 8 dp converted to pixels, e.g. 16 px at density 2.0; the row
        // height below is 30 dp converted the same way, and a width of -1 fills the parent.
        final int i = (int)(8.f * density);
        TextView v = new TextView(a);
        v.setText(text);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getResources().getDimension(R.dimen.small_fi));
        v.setPadding(i, 0, i, 0);
        v.setTextColor(a.getResources().getColor(R.color.black_bg));
        v.setBackgroundResource(R.drawable.bar_shadow);
        v.setGravity(Gravity.CENTER_VERTICAL);
        v.setLines(1);
        v.setLayoutParams(new LinearLayout.LayoutParams(-1, (int)(30.f * density)));
        return v;
    }

    public final View getView(int index, View view, ViewGroup parent) {
        SelectExistingQaActivity act = activity;
        PairViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(act).inflate(R.layout.item_qa_pair, parent, false);
            holder = new PairViewHolder();
            holder.questionContainer = (LinearLayout)view.findViewById(R.id.llyt_qa_pair_questions);
            holder.editView = (TextView)view.findViewById(R.id.txt_qa_pair_edit);
            view.setTag(holder);
        } else {
            holder = (PairViewHolder)view.getTag();
        }
        // binding data
        QuestionInteraction.QAPair pair = (QuestionInteraction.QAPair)act.qaPairs.get(index);
        final LinearLayout questionContainer = holder.questionContainer; 
        // A recycled row still holds the previous pair's lines, so they are cleared first; a pair
        // with two questions then ends up with three lines, two prefixed 问： and one prefixed 答：.
        questionContainer.removeAllViews();
        //add questions
        String[] values = pair.questions;
        for (String txt : values) questionContainer.addView(createQuestionView("问：" + txt));
        //setup answer
        questionContainer.addView(createQuestionView("答：" + pair.answer));
        //setup edit button
        holder.editView.setOnClickListener(new MultiActionClickListener(this, 8, pair));
        return view;
    }
}
