/*
 * Adapts either a String array of messages (mode 0, for the interaction-message screen) or a List
 * of product templates (any other mode, for the product-template screen) to a list view. Both
 * modes show items last-first, because reversed is set true in each constructor branch. In each
 * button's tag, getView stores the underlying data index or template, not the on-screen position.
 * Button clicks come back through onClick, which forwards them to the host activity of the
 * matching type, so the host passed in must be that activity for the chosen mode.
 */
package app.settings;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.InteractionMessageActivity;
import com.garrato.af_pub.activity.ProductTempActivity;
import com.garrato.af_pub.utils.ProductTemplateManager;
import com.garrato.af_pub.utils.ProductTemplateManager.ProductTemplate;

import java.util.List;

import app.platform.PlatformConfig;
import app.playback.BaseActivity;

public final class ListItemAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Selects the data type and the row layout: 0 means String[] messages, and any other value
     * means a List of templates.
     */
    public final int mode;

    public final BaseActivity host;
    public final boolean reversed;
    /**
     * Cast on each call according to mode, so it must hold a String[] in mode 0 and a List
     * otherwise; null counts as empty.
     */
    public Object data;

    public ListItemAdapter(BaseActivity activity, Object data, int mode) {
        this.mode = mode;
        switch (mode) {
            case 0: {
                host = activity;
                this.data = data;
                reversed = true;
            }
            break;
            default: {
                host = activity;
                this.data = data;
                reversed = true;
            }
            break;
        }
    }

    @Override
    public int getCount() {
        switch (mode) {
            case 0: {
                String[] items = (String[]) data;
                return items == null ? 0 : items.length;
            }
            default: {
                List<?> list = (List<?>) data;
                return list == null ? 0 : list.size();
            }
        }
    }

    @Override
    public Object getItem(int position) {
        switch (mode) {
            case 0: {
                // Out-of-range positions give null rather than throwing.
                if (position < 0 || position >= getCount()) {
                    return null;
                }
                String[] items = (String[]) data;
                // Reversal maps position 0 to the last element: for 5 items, position 0 reads
                // index 4 and position 4 reads index 0.
                int index = reversed ? getCount() - 1 - position : position;
                return items[index];
            }
            default: {
                if (position < 0 || position >= getCount()) {
                    return null;
                }
                List<?> list = (List<?>) data;
                int index = reversed ? getCount() - 1 - position : position;
                return list.get(index);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        switch (mode) {
            case 0:
                return position;
            default:
                return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (mode) {
            case 0: {
                final InteractionItemHolder holder;
                // A new row is inflated only when there is no recycled view; recycled rows already
                // carry their holder in the tag and their reassigned button ids.
                if (convertView == null) {
                    convertView = LayoutInflater.from((InteractionMessageActivity) host).inflate(R.layout.list_item_audio_script_lines3, parent, false);

                    holder = new InteractionItemHolder();
                    holder.indexText = convertView.findViewById(R.id.item_title);
                    holder.contentText = convertView.findViewById(R.id.item_summary);
                    // Both icons must be found under their layout ids before setId below replaces
                    // those ids; after that, the old ids no longer locate these views.
                    holder.deleteButton = convertView.findViewById(R.id.item_icon);
                    holder.editButton = convertView.findViewById(R.id.item_icon2);
                    // The screen tells the row buttons apart by these ids.
                    holder.deleteButton.setId(R.id.item_delete_button);
                    holder.editButton.setId(R.id.item_edit_button);
                    holder.badgeIcon = convertView.findViewById(R.id.item_check_icon);
                    final View arrowView = convertView.findViewById(R.id.item_arrow);
                    // The arrow is hidden once at inflation, and recycled rows keep it hidden.
                    arrowView.setVisibility(View.GONE);
                    convertView.setTag(holder);
                } else {
                    holder = (InteractionItemHolder) convertView.getTag();
                }
                holder.badgeIcon.setVisibility(View.GONE);
                String message = (String) getItem(position);
                holder.contentText.setText(message);
                // Uses the same mapping as getItem, so the tag holds the array index and the host
                // edits or deletes the right message, while the index text shows the 1-based
                // display order. For example, display row 1 of 3 carries tag 2.
                final int targetPos = reversed ? getCount() - 1 - position : position;
                holder.indexText.setText(String.valueOf(position + 1));
                holder.editButton.setTag(targetPos);
                holder.editButton.setOnClickListener(this);
                holder.deleteButton.setTag(targetPos);
                holder.deleteButton.setOnClickListener(this);
            }
            return convertView;
            default: {
                ProductTemplateHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from((ProductTempActivity) host).inflate(R.layout.product_template_item, parent, false);
                    holder = new ProductTemplateHolder();
                    holder.platformView = convertView.findViewById(R.id.platformTextView);
                    holder.nameView = convertView.findViewById(R.id.productNameTextView);
                    holder.originalPriceView = convertView.findViewById(R.id.originalPriceTextView);
                    holder.currentPriceView = convertView.findViewById(R.id.currentPriceTextView);
                    holder.descView = convertView.findViewById(R.id.productDescTextView);
                    holder.idView = convertView.findViewById(R.id.productIdTextView);
                    holder.actionView = convertView.findViewById(R.id.actionTextView);
                    convertView.setTag(holder);
                } else {
                    holder = (ProductTemplateHolder) convertView.getTag();
                }
                ProductTemplate template = (ProductTemplate) getItem(position);
                holder.nameView.setText(template.productName);
                holder.platformView.setText(PlatformConfig.getPlatformName(template.platformId));
                // Empty or null price, description and id strings show the not-set placeholder
                // instead of blank text.
                holder.originalPriceView.setText(TextUtils.isEmpty(template.origPrice) ? "未设置" : template.origPrice);
                holder.currentPriceView.setText(TextUtils.isEmpty(template.curPrice) ? "未设置" : template.curPrice);
                holder.descView.setText(TextUtils.isEmpty(template.productDesc) ? "未设置" : template.productDesc);
                holder.idView.setText(!TextUtils.isEmpty(template.productId) ? template.productId : "未设置");
                // The action view carries the whole template rather than an index, so the host's
                // click handler can read the template from the tag.
                holder.actionView.setTag(template);
                holder.actionView.setOnClickListener(this);
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        // Forwards every row-button click to the host; the cast throws if the host is not the
        // activity type the mode expects.
        switch (mode) {
            case 0: {
                ((InteractionMessageActivity) host).onClick(v);
            }
            break;
            default: {
                ((ProductTempActivity) host).onClick(v);
            }
            break;
        }
    }
}
