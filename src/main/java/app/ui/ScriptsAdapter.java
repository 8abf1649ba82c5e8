package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.AutoQAScripts;
import com.garrato.af_pub.plans.scripts.BasicScripts;

/**
 * Rows of the script overview: one per block with its name, script count and weight, coloured by
 * the block's status. The filter button opens the block's filter popup; the move buttons show only
 * in edit mode and carry the row position as their tag.
 */
public final class ScriptsAdapter extends BaseAdapter {
    public final OverviewScriptsActivity activity;
    public BasicScripts[] scripts;
    public PlanDetails plan;

    public ScriptsAdapter(OverviewScriptsActivity activity, BasicScripts[] scripts, PlanDetails plan) {
        this.activity = activity;
        this.scripts = scripts;
        this.plan = plan;
    }

    /**
     * The plan's blocks, then its auto-QA block, which is built from the plan's Q&A pairs and is
     * always the last row.
     */
    public void setData(BasicScripts[] scripts, PlanDetails plan) {
        this.scripts = java.util.Arrays.copyOf(scripts, scripts.length + 1);
        this.scripts[scripts.length] = new AutoQAScripts(plan.getInteractionInfo().getQuestionInteraction());
        this.plan = plan;
    }

    @Override
    public int getCount() {
        return scripts.length;
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < scripts.length ? scripts[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_scripts_overview, parent, false);
        BasicScripts block = scripts[position];
        TextView name = row.findViewById(R.id.scripts_name_text);
        name.setText(String.format("%s（%d条，权重%.0f%%）", block.getName(), block.getScriptCount(), block.getWeight() * 100));
        name.setTextColor(activity.statusColor(block.getStatus()));
        View filter = row.findViewById(R.id.scripts_filter_button);
        filter.setTag(block);
        filter.setOnClickListener(new OverviewScriptsClickListener(this, 0));
        View up = row.findViewById(R.id.move_up_button);
        View down = row.findViewById(R.id.move_down_button);
        for (View move : new View[]{up, down}) {
            move.setTag(position);
            move.setOnClickListener(activity);
            // The auto-QA row always stays last, so it has no move buttons.
            move.setVisibility(activity.editMode && !(block instanceof AutoQAScripts) ? View.VISIBLE : View.GONE);
        }
        return row;
    }
}
