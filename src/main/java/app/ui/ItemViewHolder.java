/*
 * Holds the views of one review match row, each looked up once from the row view. owner links back
 * to the ReviewMatchAdapter, which lets row listeners such as AddQaClickListener reach its
 * activity.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrato.af_pub.R;

public final class ItemViewHolder {
    public final View actionView;
    public final LinearLayout container;
    public final View footerView;
    public final TextView statusView;
    public final ReviewMatchAdapter owner;
    public final TextView subtitleView;
    public final TextView titleView;

    /**
     * A field stays null when the row layout has no view with its id, since findViewById returns
     * null then.
     */
    public ItemViewHolder(ReviewMatchAdapter reviewMatchAdapter, View view) {
        this.owner = reviewMatchAdapter;
        this.titleView = (TextView) view.findViewById(R.id.question_text);
        this.subtitleView = (TextView) view.findViewById(R.id.reference_question_text);
        this.statusView = (TextView) view.findViewById(R.id.reference_answer_text);
        this.container = (LinearLayout) view.findViewById(R.id.scripts_container);
        this.actionView = view.findViewById(R.id.layout_continue_diagnosis);
        this.footerView = view.findViewById(R.id.add_qa_btn);
    }
}
