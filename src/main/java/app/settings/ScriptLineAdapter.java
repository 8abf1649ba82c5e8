/*
 * Shows a table of script lines newest-first in a list and highlights a search keyword in each
 * line's text. Each line is a String array whose column 0 is the line text. Mode 0 serves
 * BaseAudioScriptsActivity2 and also shows column 1 as a tag badge; any other mode serves
 * ScriptsProductDescActivity and shows column 2 as product info. The ItemAdapter methods drive
 * search and replace: removeItem stores the keyword, setRange marks the current match as a pair
 * (row index in width, character offset in height), and selectItem and updateItem rewrite column
 * 0. Every icon tag holds the array index, and onClick passes clicks to the host.
 */
package app.settings;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.ScriptsProductDescActivity;

import androidx.core.content.ContextCompat;

import app.ui.BaseAudioScriptsActivity;
import app.ui.BaseAudioScriptsActivity2;
import app.ui.ItemAdapter;
import app.ui.Size;

public final class ScriptLineAdapter extends BaseAdapter implements View.OnClickListener, ItemAdapter {

    /**
     * A value of 0 selects the BaseAudioScriptsActivity2 casts and columns; any other value
     * selects the ScriptsProductDescActivity ones.
     */
    public final int mode;

    public final BaseAudioScriptsActivity host;
    /**
     * Holds rows of columns. getView reads column 0 and, depending on mode, column 1 or 2, so
     * those must be non-null in every row it binds.
     */
    public String[][] items;
    /**
     * Holds the current search match: width is the row's array index and height the character
     * offset of the match within column 0. Null means there is no current match.
     */
    public Size owner;
    /**
     * Array index of the checked row, compared against each row's data index in getView; -1
     * matches no row.
     */
    public int selectedPosition = -1;
    /**
     * Search keyword to highlight; an empty string turns highlighting off.
     */
    public String keyword = "";
    /**
     * Row that selectItem rewrites, copied from setRange; -1 when no match is set.
     */
    public int selectedIndex = -1;

    /**
     * Every mode takes the same assignment path; mode only matters later, for the casts and for
     * which columns are shown.
     */
    public ScriptLineAdapter(BaseAudioScriptsActivity activity, String[][] data, int mode) {
        this.mode = mode;
        switch (mode) {
            default:
                host = activity;
                items = data;
                return;
        }
    }

    @Override
    public int getCount() {
        switch (mode) {
            case 0: {
                if (items == null) return 0;
                return items.length;
            }
            default: {
                if (items == null) return 0;
                return items.length;
            }
        }
    }

    @Override
    public Object getItem(int position) {
        switch (mode) {
            case 0: {
                // Reverses the order: with 4 rows, position 0 reads items[3]. Unlike getCount,
                // this has no null or range check, so positions must lie within the count.
                int index = getCount() - 1 - position;
                return items[index];
            }
            default: {
                int index = getCount() - 1 - position;
                return items[index];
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
                // The cast requires the host for mode 0 to be a BaseAudioScriptsActivity2.
                BaseAudioScriptsActivity2 context = (BaseAudioScriptsActivity2) host;
                final ItemViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_item_audio_script_lines3, parent, false);

                    holder = new ItemViewHolder();
                    holder.titleView = convertView.findViewById(R.id.item_title);
                    holder.summaryView = convertView.findViewById(R.id.item_summary);
                    holder.iconView = convertView.findViewById(R.id.item_icon);
                    holder.secondaryIconView = convertView.findViewById(R.id.item_icon2);
                    holder.checkIconView = convertView.findViewById(R.id.item_check_icon);
                    holder.arrowView = convertView.findViewById(R.id.item_arrow);
                    holder.container = convertView.findViewById(R.id.item_container);
                    holder.badgeView = convertView.findViewById(R.id.item_tag);

                    convertView.setTag(holder);
                } else {
                    holder = (ItemViewHolder) convertView.getTag();
                }
                String message = ((String[]) getItem(position))[0];
                final int targetPos = getCount() - 1 - position;
                // Clears any background left on a recycled row before rebinding.
                holder.summaryView.setBackgroundColor(0);
                if (targetPos == selectedPosition) {
                    holder.checkIconView.setImageResource(R.drawable.ic_check_enable_24px);
                } else {
                    holder.checkIconView.setImageResource(R.drawable.ic_check_disable_24px);
                }
                holder.titleView.setText(String.valueOf(position + 1));
                holder.summaryView.setText(message);
                // All four icons carry the same data index and route to onClick, so the host tells
                // them apart by the clicked view itself.
                holder.iconView.setTag(targetPos);
                holder.iconView.setOnClickListener(this);
                holder.secondaryIconView.setTag(targetPos);
                holder.secondaryIconView.setOnClickListener(this);
                holder.checkIconView.setTag(targetPos);
                holder.checkIconView.setOnClickListener(this);
                holder.arrowView.setTag(targetPos);
                holder.arrowView.setOnClickListener(this);
                String tag = ((String[]) getItem(position))[1];
                // A non-empty column 1 shows the badge container, and an empty one hides it.
                if (!tag.isEmpty()) {
                    holder.container.setVisibility(View.VISIBLE);
                    holder.badgeView.setText(tag);
                } else {
                    holder.container.setVisibility(View.GONE);
                }
                // The empty check also keeps the loop below from spinning: an empty keyword has
                // length 0, so indexOf would keep returning the same index.
                if (TextUtils.isEmpty(keyword) || !message.contains(keyword)) {
                    holder.summaryView.setText(message);
                } else {
                    SpannableString ss = new SpannableString(message);
                    int keywordLength = keyword.length();
                    boolean needEllipsis = false;
                    // Each search starts at the end of the previous match, so matches never
                    // overlap: in "aaaa" the keyword "aa" is coloured at offsets 0 and 2, not at
                    // 1.
                    int index = message.indexOf(keyword);
                    while (index >= 0) {
                        // A match is the current one only when both the row's data index and its
                        // offset equal the owner pair. The current match gets red text and a
                        // background colour; every other match gets blue text.
                        boolean isCurrent = owner != null && (owner.width == targetPos && owner.height == index);
                        int contentColor = isCurrent ? Color.RED : Color.BLUE;
                        ss.setSpan(new ForegroundColorSpan(contentColor), index, index + keywordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (isCurrent) {
                            needEllipsis = true;
                            holder.summaryView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            holder.summaryView.setMaxLines(Integer.MAX_VALUE); // 确保文本有足够的空间显示所有内容
                            int backgroundColor = ContextCompat.getColor(context, R.color.pub_color_246);
                            ss.setSpan(new BackgroundColorSpan(backgroundColor), index, index + keywordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        index = message.indexOf(keyword, index + keywordLength);
                    }
                    // Rows without the current match are capped at three lines ending in an
                    // ellipsis; the row holding it keeps the unlimited setting made inside the
                    // loop.
                    if (!needEllipsis) {
                        holder.summaryView.setMaxLines(3);
                        holder.summaryView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    holder.summaryView.setText(ss);
                }
            }
            return convertView;
            default: {
                // The cast requires the host for any non-zero mode to be a
                // ScriptsProductDescActivity.
                ScriptsProductDescActivity context = (ScriptsProductDescActivity) host;
                final MultiViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_item_audio_script_lines3, parent, false);
                    holder = new MultiViewHolder();
                    holder.titleView = convertView.findViewById(R.id.item_title);
                    holder.subtitleView = convertView.findViewById(R.id.item_summary);
                    holder.firstIcon = convertView.findViewById(R.id.item_icon);
                    holder.secondIcon = convertView.findViewById(R.id.item_icon2);
                    holder.extraView = convertView.findViewById(R.id.item_product);
                    holder.thirdIcon = convertView.findViewById(R.id.item_check_icon);
                    holder.fourthIcon = convertView.findViewById(R.id.item_arrow);
                    convertView.setTag(holder);
                } else {
                    holder = (MultiViewHolder) convertView.getTag();
                }
                // 获取当前项数据
                String[] currentItem = (String[]) getItem(position);
                // 设置标题（序号）
                holder.titleView.setText(String.valueOf(position + 1));
                // 设置副标题
                holder.subtitleView.setText(currentItem[0]);
                // 设置额外信息
                String extraInfo = currentItem[2];
                // Column 2 must be non-null. When it is non-empty it gets the product label
                // prefix; otherwise the extra line is cleared so a recycled row shows nothing
                // stale.
                if (!extraInfo.isEmpty()) {
                    holder.extraView.setText("商品："+extraInfo);
                } else {
                    holder.extraView.setText("");
                }
                // 计算targetPos
                final int targetPos = getCount() - 1 - position;
                // Works like mode 0: only the row whose data index equals selectedPosition shows
                // the enabled check icon.
                if (targetPos == selectedPosition) {
                    holder.thirdIcon.setImageResource(R.drawable.ic_check_enable_24px);
                } else {
                    holder.thirdIcon.setImageResource(R.drawable.ic_check_disable_24px);
                }
                // 绑定图标点击事件
                holder.secondIcon.setTag(targetPos);
                holder.secondIcon.setOnClickListener(this);
                holder.firstIcon.setTag(targetPos);
                holder.firstIcon.setOnClickListener(this);
                holder.thirdIcon.setTag(targetPos);
                holder.thirdIcon.setOnClickListener(this);
                holder.fourthIcon.setTag(targetPos);
                holder.fourthIcon.setOnClickListener(this);
                // 关键词高亮处理
                String displayInfo = currentItem[0];
                // Applies the same highlighting as mode 0 to column 0: matches are found left to
                // right without overlap, the current one in red on a background colour and the
                // others in blue.
                if (TextUtils.isEmpty(keyword) || !displayInfo.contains(keyword)) {
                    holder.subtitleView.setText(displayInfo);
                } else {
                    SpannableString ss = new SpannableString(displayInfo);
                    int keywordLength = keyword.length();
                    boolean needEllipsis = false;
                    int index = displayInfo.indexOf(keyword);
                    while (index >= 0) {
                        boolean isCurrent = owner != null && (owner.width == targetPos && owner.height == index);
                        int contentColor = isCurrent ? Color.RED : Color.BLUE;
                        ss.setSpan(new ForegroundColorSpan(contentColor), index, index + keywordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (isCurrent) {
                            needEllipsis = true;
                            holder.subtitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            holder.subtitleView.setMaxLines(Integer.MAX_VALUE);
                            final int backgroundColor = ContextCompat.getColor(context, R.color.pub_color_246);
                            ss.setSpan(new BackgroundColorSpan(backgroundColor), index, index + keywordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        index = displayInfo.indexOf(keyword, index + keywordLength);
                    }
                    if (!needEllipsis) {
                        holder.subtitleView.setMaxLines(3);
                        holder.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    holder.subtitleView.setText(ss);
                }
                return convertView;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each row icon's click reaches the host's own onClick; the mode decides which activity
        // type the host is cast to.
        switch (mode) {
            case 0: {
                ((BaseAudioScriptsActivity2) host).onClick(v);
            }
            break;
            default: {
                ((ScriptsProductDescActivity) host).onClick(v);
            }
            break;
        }
    }

    @Override
    public void updateItem(String oldValue, String newValue) {
        switch (mode) {
            case 0: {
                // Replaces every occurrence of oldValue in each row's column 0, then refreshes the
                // list. For example, replacing "ab" with "x" turns "abcab" into "xcx". Column 0
                // must be non-null in every row.
                for (int i = 0; i < items.length; i++) {
                    items[i][0] = items[i][0].replace(oldValue, newValue);
                }
                notifyDataSetChanged();
            }
            break;
            default: {
                for (int i = 0; i < items.length; i++) {
                    items[i][0] = items[i][0].replace(oldValue, newValue);
                }
                notifyDataSetChanged();
            }
            break;
        }
    }

    @Override
    public void removeItem(String keyword) {
        switch (mode) {
            case 0: {
                // Only stores the keyword; the list shows the new highlighting on its next redraw.
                this.keyword = keyword;
            }
            break;
            default: {
                this.keyword = keyword;
            }
            break;
        }
    }

    @Override
    public void selectItem(String value) {
        switch (mode) {
            case 0:
                // Writes value into column 0 of the row setRange last marked. Nothing happens when
                // no match is set or the index is past the end. No refresh is requested here.
                if (selectedIndex >= 0 && selectedIndex < items.length) {
                    items[selectedIndex][0] = value;
                }
                break;
            default:
                if (selectedIndex >= 0 && selectedIndex < items.length) {
                    items[selectedIndex][0] = value;
                }
                break;
        }
    }

    @Override
    public void setRange(Size value) {
        switch (mode) {
            case 0: {
                this.owner = value;
                // Stores the match pair for getView and copies its row index into selectedIndex
                // for selectItem; null clears both.
                if (value != null) {
                    selectedIndex = value.width;
                } else {
                    selectedIndex = -1;
                }
            }
            break;
            default: {
                this.owner = value;
                if (value != null) {
                    selectedIndex = value.width;
                } else {
                    selectedIndex = -1;
                }
            }
            break;
        }
    }
}
