/*
 * Adapts a list of TimestampedItem entries to record_item rows showing each label and its creation
 * time. Rows whose code and label also occur in the highlighted list use the error color, others
 * grey. The adapter holds the lists it was given rather than copies, so their changes show once
 * the adapter is notified.
 */
package app.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrato.af_pub.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public final class TimedEntryAdapter extends BaseAdapter {
    public final ArrayList highlighted;
    public final ArrayList items;
    public final Context context;
	public final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    public TimedEntryAdapter(Context context, ArrayList items, ArrayList highlighted) {
        this.context = context;
		this.items = items;
		this.highlighted = highlighted;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
		return (TimestampedItem)items.get(i);
	}

    @Override
    public long getItemId(int i) {
        // The item's creation time in milliseconds doubles as its row id.
        return ((TimestampedItem)items.get(i)).timestamp;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Context context = this.context;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.record_item, viewGroup, false);
		}

		TextView tv_t = view.findViewById(R.id.tv_t);
		TextView tv_time = view.findViewById(R.id.tv_time);

        TimestampedItem item = (TimestampedItem)items.get(i);
		tv_t.setText(item.label);
		// HH:mm:ss is a 24-hour clock without a date, e.g. 14:05:09.
		tv_time.setText(dateFormat.format(new Date(item.timestamp)));

		/* entries that also appear in the highlighted list get the error color */
		int textColor = R.color.tv_comment_text_grey;
		// Matches by equal code and label, not identity or time, so an item with the same content
		// as a highlighted one is also colored; each row scans the whole highlighted list.
		for (Iterator it = this.highlighted.iterator(); it.hasNext();) {
			TimestampedItem highlightedItem = (TimestampedItem)it.next();

			if (item.code==highlightedItem.code && item.label.equals(highlightedItem.label)) {
				textColor = R.color.tv_error;

				break;
			}
		}
		// Both colors are set on every row because a recycled view would otherwise keep its
		// previous row's color.
		textColor = context.getColor(textColor);
		tv_t.setTextColor(textColor);
		tv_time.setTextColor(textColor);

        return(view);
    }
}
