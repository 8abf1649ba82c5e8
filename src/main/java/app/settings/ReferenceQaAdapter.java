/*
 * Backs two different lists, chosen by mode. Mode 0 shows recommended question-answer entries from
 * a JSONArray for ReferenceQaActivity; any other mode shows store templates from a List for
 * StoreTempActivity. The host and the data are cast to the types that match the mode, so a
 * mismatched pair fails with ClassCastException when the list is bound. The adapter is also its
 * own click listener: in mode 0 a tapped index label opens an editor dialog filled from the
 * activity's recommendations array, and in other modes clicks are forwarded to the store template
 * activity.
 */
package app.settings;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.ReferenceQaActivity;
import com.garrato.af_pub.activity.StoreTempActivity;
import app.core3.StoreTemplateRepository;

import java.util.List;
import java.util.Objects;

import app.ui.DismissDialogListener;
import app.ui.DialogClickListener;
import app.ui.RemoveItemClickListener;
import app.ui.DialogDismissListener2;
import app.ui.MultiActionClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReferenceQaAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * Cast to ReferenceQaActivity in mode 0 and to StoreTempActivity in other modes, so it must be
	 * an instance of the activity that matches the mode.
	 */
	public final app.playback.BaseActivity host;
    /**
     * In mode 0 a JSONArray of objects, each with a "question" array and an "answer" string; in
     * other modes a List of store templates.
     */
    public Object data;
    public final int mode;
	public ReferenceQaAdapter(app.playback.BaseActivity context, Object qaData, int mode) {
		this.mode = mode;
		host = context;
        data = qaData;
	}

    public TextView createTextView(String text) {
        // The host is always cast to ReferenceQaActivity here, so this method only works in mode
        // 0, and mode 0 is the only caller shown.
        ReferenceQaActivity context = (ReferenceQaActivity) host;
        // 获取 8dp 的像素值
        float density = context.getResources().getDisplayMetrics().density;
        int w_8dp_px = (int) (8 * density);

        // 创建 TextView
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_16sp));
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundResource(R.drawable.text_border);
        textView.setGravity(Gravity.CENTER_VERTICAL); // 垂直居中
        textView.setLines(1); // 显示一行
        // With a single line and truncation at the end, a long question is cut off with an
        // ellipsis instead of growing the fixed 30dp line.
        textView.setEllipsize(TextUtils.TruncateAt.END); // 文本过长时显示省略号
        
        // 设置LayoutParams，关键是要设置高度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (int) (30 * density) // 高度 30dp
        );
        // A 2dp top margin separates the stacked lines; at density 3 that is 6px.
        params.setMargins(0, (int) (2 * density), 0, 0); // 增加上方间距
        textView.setLayoutParams(params);
        textView.setPadding(w_8dp_px, 0, w_8dp_px, 0);
        
        return textView;
    }

	@Override
	public int getCount() {
		// Mode 0 expects a non-null array, while the list branch treats null as zero rows.
		return switch (mode) {
			case 0 -> ((JSONArray)data).length();
			default -> {
                List<StoreTemplateRepository.StoreTemplate> list = (List<StoreTemplateRepository.StoreTemplate>) data;
                yield list != null ? list.size() : 0;
            }
		};
	}

	@Override
	public Object getItem(int position) {
		return switch (mode) {
			case 0 -> {
                JSONObject qaAnswer = null;
                // Returns null instead of throwing when the entry is missing or is not a JSON
                // object.
                try {
                    qaAnswer = ((JSONArray)data).getJSONObject(position);
                } catch (JSONException e) {}
                yield qaAnswer;
            }
			default -> ((List<StoreTemplateRepository.StoreTemplate>)data).get(position);
		};
	}

	@Override
	public long getItemId(int position) {
		return switch (mode) {
			case 0 -> position;
			default -> position;
		};
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		switch (mode) {
			case 0 -> {// --- QA 视图 ---
                QaItemHolder holder;

                // Rows are recycled: a new row is inflated and its views are cached in a
                // QaItemHolder only when no view is passed in.
                if (view == null) {
                    view = LayoutInflater.from((ReferenceQaActivity) host).inflate(R.layout.review_qa_item, parent, false);
                    holder = new QaItemHolder();
                    LinearLayout container = view.findViewById(R.id.sentence_detail_layout);
                    holder.container = view.findViewById(R.id.focus_sheet_layout);
                    holder.label = view.findViewById(R.id.sheet_item_qaIndex_label);
                    // 设置Tag用于复用
                    view.setTag(holder);
                } else {
                    holder = (QaItemHolder) view.getTag();
                }

                // 设置标签用于点击事件处理
                holder.label.setTag(position);
                // The label carries its row position as its tag and uses this adapter as its
                // listener; onClick reads the tag back as the entry index.
                holder.label.setOnClickListener(this);

                // 清理容器并重新构建视图
                holder.container.removeAllViews();

                // 获取当前项数据
                JSONObject qaAnswer = null;
                // The container has just been cleared because a recycled row still holds the
                // previous entry's lines. If this lookup fails, qaAnswer stays null and the row is
                // left empty.
                try {
                    qaAnswer = ((JSONArray)data).getJSONObject(position);
                } catch (JSONException e) {}
                if (qaAnswer != null) {
                    try {
                        // 添加问题列表
                        JSONArray qaQuestions = qaAnswer.getJSONArray("question");
                        // Adds one line per question followed by the answer line, so an entry with
                        // two questions fills the container with three lines.
                        for (int i = 0; i < qaQuestions.length(); i++) {
                            TextView qView = createTextView("问："+ qaQuestions.getString(i));
                            holder.container.addView(qView);
                        }

                        // 添加答案
                        TextView answerView = createTextView("答："+qaAnswer.getString("answer"));
                        holder.container.addView(answerView);
                    } catch (JSONException e) {
                        // Lines added before the failure stay in place, and this error line is
                        // appended after them.
                        TextView errorView = createTextView("答：数据加载失败");
                        holder.container.addView(errorView);
                    }
                }
            }
			default -> {
                StoreTemplateHolder holder;
                if (view == null) {
                    // Uses the same recycling pattern for store templates, inflating the row with
                    // the host cast to StoreTempActivity.
                    view = LayoutInflater.from((StoreTempActivity) host).inflate(R.layout.store_temp_item, parent, false);
                    holder = new StoreTemplateHolder();
                    holder.nameView = view.findViewById(R.id.store_item_name);
                    holder.actionView = view.findViewById(R.id.store_item_delete);
                    view.setTag(holder);
                } else {
                    holder = (StoreTemplateHolder) view.getTag();
                }
                StoreTemplateRepository.StoreTemplate template = ((List<StoreTemplateRepository.StoreTemplate>) data).get(position);
                holder.nameView.setText("店铺名称："+template.storeName);
                // The row's template is attached as the delete view's tag before clicks on that
                // view are forwarded to StoreTempActivity.
                holder.actionView.setTag(template);
                holder.actionView.setOnClickListener(this);
            }
		}
		return view;
	}

	@Override
	public void onClick(View v) {
        switch (mode) {
            case 0 -> {
                // Only the index label opens the editor; any other view that reaches this method
                // in mode 0 is ignored.
                if (v.getId() == R.id.sheet_item_qaIndex_label) {// 点击了问答标签
                    // This tag is the row position set in getView.
                    int qaIndex = (Integer) v.getTag();

                    ReferenceQaActivity context = (ReferenceQaActivity) host;
                    if (context != null) {
                        try {
                            // 获取当前问答数据
                            JSONObject currentQA = context.recommendations.getJSONObject(qaIndex);
                            JSONArray questions = currentQA.getJSONArray("question");
                            String answer = currentQA.getString("answer");

                            // 1. 创建对话框
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            LayoutInflater inflater = context.getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.review_qa_editor, null);
                            builder.setView(dialogView)
                                    .setCancelable(false);

                            // 2. 获取UI组件
                            LinearLayout questionsContainer = dialogView.findViewById(2131231071);
                            ImageView view_detail_arrow = dialogView.findViewById(2131231030);
                            EditText answerField = dialogView.findViewById(R.id.editPlanDetail);
                            TextView positiveButton = dialogView.findViewById(R.id.dialogConfirm);
                            TextView negativeButton = dialogView.findViewById(R.id.dialogCancel);

                            // 3. 填充答案数据
                            answerField.setText(answer);

                            // 4. 添加问题输入框
                            for (int i = 0; i < questions.length(); i++) {
                                // 创建问题布局
                                View questionLayout = LayoutInflater.from(context)
                                        .inflate(2131427451,
                                                questionsContainer, false);

                                // Each question gets its own editable row, and each row's remove
                                // icon is given the shared questions container.
                                ImageView itemRemoveIcon = questionLayout.findViewById(2131231053);
                                itemRemoveIcon.setOnClickListener(new RemoveItemClickListener(questionsContainer, 1));

                                questionsContainer.addView(questionLayout);

                                // 填充问题内容
                                EditText questionEdit = questionLayout.findViewById(2131230955);
                                // The question text is filled in after its row has been added to
                                // the container.
                                questionEdit.setText(questions.getString(i));
                            }

                            // 5. 设置按钮事件
                            view_detail_arrow.setOnClickListener(new MultiActionClickListener(context, 5, questionsContainer));

                            // 6. 创建对话框
                            AlertDialog dialog = builder.create();

                            // The confirm listener needs the built dialog itself, which is why it
                            // is wired only after builder.create().
                            positiveButton.setOnClickListener(new DialogClickListener(context, questionsContainer, answerField, qaIndex, dialog));

                            // The cancel view's listener likewise receives the built dialog.
                            negativeButton.setOnClickListener(new DismissDialogListener(dialog, 6));
                            // 7. 显示对话框
                            builder.setNegativeButton("取消", new DialogDismissListener2(2));
                            Window dialogWindow = dialog.getWindow();
                            if (dialogWindow != null) {
                                // The window background is set before show() is called.
                                dialogWindow.setBackgroundDrawableResource(R.drawable.custom_dialog_background);
                            }
                            dialog.show();

                            // 8. 设置对话框尺寸
                            int dialogWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
                            int dialogHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.6);
                            Objects.requireNonNull(dialog.getWindow()).setLayout(dialogWidth, dialogHeight);

                        } catch (JSONException e) {
                            // A malformed entry only prints the stack trace, and no dialog is
                            // shown.
                            e.printStackTrace();
                        }
                    }
                }
            }
            // In any other mode, clicks go to the store template activity's own handler.
            default -> ((StoreTempActivity) host).onClick(v);
        }
	}
}
