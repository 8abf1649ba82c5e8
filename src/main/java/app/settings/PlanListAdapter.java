/*
 * Feeds an array of plans to a list, one row each, showing the name, platform key, last-modified
 * day and a run/stop button. A row counts as running when its id equals runningPlanId, which
 * callers set on the adapter; the button then reads stop on a red background, and otherwise it
 * reads run. The plans array must be non-null, since getCount reads its length directly.
 */
package app.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrato.af_pub.R;
import com.garrato.af_pub.fragment.HomeFragmentPlan;
import com.garrato.af_pub.plans.PlanAbstract;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.ui.ItemActionClickListener;

public final class PlanListAdapter extends BaseAdapter {

    /**
     * Shared by every adapter instance; it formats to day precision in the device's default
     * locale.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public final Context context;
    public PlanAbstract[] plans;
    public final HomeFragmentPlan fragment;
    public String runningPlanId;

    public PlanListAdapter(Context context, PlanAbstract[] items, HomeFragmentPlan fragment) {
        this.runningPlanId = null;
        this.context = context;
        this.plans = items;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return plans.length;
    }

    @Override
    public Object getItem(int position) {
        return plans[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlanItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_favorite2, parent, false);
            holder = new PlanItemHolder(convertView);
            convertView.setTag(holder);
        } else holder = (PlanItemHolder) convertView.getTag();
        PlanAbstract item = plans[position];
        holder.nameText.setText(item.getDisplayName());
        holder.versionText.setText(item.getPlatformKey());
        // The modified time is read as epoch milliseconds, the unit Date(long) expects.
        final CharSequence date = DATE_FORMAT.format(new Date(item.getLastModifiedTime()));
        holder.dateText.setText(date);
        final String planId = item.getId();
        // A null plan id never matches, so a plan without an id shows the run state even when
        // runningPlanId is null.
        final boolean isRunning = planId != null && planId.equals(runningPlanId);
        final CharSequence status = isRunning ? "停止" : "运行";
        holder.statusText.setText(status);
        holder.statusText.setBackgroundResource(isRunning ? R.drawable.red_friendly_button_bg : R.drawable.friendly_select_button_bg);
        // A fresh listener is built on every bind, so a recycled row's icon reports its current
        // position rather than the one it was created for.
        View.OnClickListener listener = new ItemActionClickListener(this, position, 1);
        holder.iconView.setOnClickListener(listener);
        return convertView;
    }
}
