/*
 * Serves two lists, chosen by the constructor. The MuteWordsActivity constructor sets mode 0 and
 * shows a String array of mute words; the HomeFragmentReview constructor sets mode 1 and shows
 * live session items. The meaning of data and items swaps between modes: in mode 0, data holds the
 * words and items holds the activity, while in mode 1, data holds the fragment and items holds the
 * list. Rows are recycled through holder tags, and click listeners are recreated on every bind so
 * they match the row's current item.
 */
package app.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.MuteWordsActivity;
import com.garrato.af_pub.fragment.HomeFragmentReview;

import java.util.ArrayList;

import app.ui.MultiActionClickListener;
import app.home.LiveItem;
import app.home.LiveItemHolder;

public final class SwitchableListAdapter extends BaseAdapter {
    public final int mode;
    public final Context context;
    /**
     * Holds the words array in mode 0 and the review fragment in mode 1.
     */
    public Object data;
    /**
     * Holds the activity in mode 0 and an ArrayList of LiveItem in mode 1.
     */
    public final Object items;
    public SwitchableListAdapter(MuteWordsActivity context, String[] data, MuteWordsActivity items) {
        this.mode = 0;
        this.context = context;
        this.data = data;
        this.items = items;
    }
    public SwitchableListAdapter(HomeFragmentReview review, Context context, ArrayList items) {
        this.mode = 1;
        this.data = review;
        this.context = context;
        this.items = items;
    }
	@Override
	public int getCount() {
        // The count comes from data in mode 0 and from items otherwise, and each branch treats
        // null as zero rows.
        return switch (mode) {
            case 0 -> {
                String[] list = (String[]) data;
                yield list != null ? list.length : 0;
            }
            default -> {
                ArrayList<LiveItem> _list = (ArrayList<LiveItem>) items;
                yield _list != null ? _list.size() : 0;
            }
        };
	}
	@Override
	public Object getItem(int position) {
        return switch (mode) {
            case 0 -> {
                String[] list = (String[]) data;
                // In mode 0 a null array yields null, while an out-of-range position still throws.
                yield list != null ? list[position] : null;
            }
			default -> ((ArrayList<LiveItem>) items).get(position);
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
	    final int currentPos = position;
        switch (mode) {
            case 0: {
                TitleIconHolder holder;
                if (view == null) {
                    // Only the mode 0 constructor takes a MuteWordsActivity as its context, so
                    // this cast matches that mode.
                    view = LayoutInflater.from((MuteWordsActivity) context).inflate(R.layout.mute_sheet_item, parent, false);
                    holder = new TitleIconHolder();
                    holder.titleText = view.findViewById(R.id.sheet_detail_poi_name);
                    holder.leftIcon = view.findViewById(R.id.view_detail_arrow);
                    holder.rightIcon = view.findViewById(R.id.item_remove_icon);
                    view.setTag(holder);
                } else {
                    holder = (TitleIconHolder) view.getTag();
                }
                String muteWord = ((String[]) data)[position];
                holder.titleText.setText(muteWord);
                // New listeners are built on every bind because a recycled row may now show a
                // different word; both listeners carry the word and its position.
                holder.leftIcon.setOnClickListener(new MuteWordClickListener(this, currentPos, muteWord, 0));
                holder.rightIcon.setOnClickListener(new MuteWordClickListener(this, currentPos, muteWord, 1));
                break;
            }
            default: {
                LiveItemHolder holder;
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.live_review_item, parent, false);
                    holder = new LiveItemHolder();
                    holder.titleView = view.findViewById(R.id.live_title);
                    holder.timeView = view.findViewById(R.id.live_time);
                    holder.durationView = view.findViewById(R.id.live_duration);
                    holder.itemLayout = view.findViewById(R.id.live_item_layout);
                    view.setTag(holder);
                } else {
                    holder = (LiveItemHolder) view.getTag();
                }

                LiveItem current = ((ArrayList<LiveItem>) items).get(position);
                holder.titleView.setText(current.getTitle());
                // The start time and duration are shown as stored, each behind a fixed label.
                holder.timeView.setText("开播时间："+current.startTime);
                holder.durationView.setText("时长："+current.duration);
                // The listener receives this adapter and the current item, and it is rebuilt on
                // each bind for the same reason as in mode 0.
                holder.itemLayout.setOnClickListener(new MultiActionClickListener(this, 10, current));
                break;
            }
        }
		return view;
	}
}
