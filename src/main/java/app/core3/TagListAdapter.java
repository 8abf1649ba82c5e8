/*
 * Backs the dialog's ListView with the split sentence strings. Each row shows a circled-number
 * prefix and the text, gray when the helper finds no audio file for it and black when it does.
 * Each row's play and edit icons get click handlers. Rows reuse views through a TagViewHolder
 * stored as the view's tag, and the constructor copies the caller's list.
 */
package app.core3;

import com.garrato.af_pub.R;
import app.core.AudioScriptRenderer;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import app.audio.rewrite.AudioScriptHelper;
import app.sheet.DeferredAction;
import app.text.StringJoiner;
import app.ui.BaseAudioScriptsActivity;
import app.ui.ButtonClickHandler;
import app.ui.DialogClickListener;

public final class TagListAdapter extends BaseAdapter {

    public final BaseAudioScriptsActivity context;
    /**
     * Wraps the given AudioScriptHelper. getView casts this renderer's cache field back to
     * AudioScriptHelper to look up audio files.
     */
    public final AudioScriptRenderer fileHelper;
    public final String rootDir;
    /**
     * Holds the selectedSpeakerId constructor argument, which showTagDialog fills with its
     * rowIdentifier.
     */
    public final String selectedTag;
    public final String rootPath;
    /**
     * An ArrayList copy, so later changes to the caller's list do not change the rows.
     */
    public ArrayList tags;

    /**
     * @param context ui上下文
     * @param tags 标签列表
     * @param fileHelper 文件助手
     * @param rootDir 根目录
     */
    public TagListAdapter(BaseAudioScriptsActivity context,
                          ArrayList tags,
                          AudioScriptHelper fileHelper, 
                          String rootDir, 
                          String selectedSpeakerId, 
                          String rootPath) {

        this.context = context;
        this.tags = new ArrayList<>(tags);
        this.tags = new ArrayList<>(tags);
        this.fileHelper = new AudioScriptRenderer(context, fileHelper);
        this.rootDir = rootDir;
        selectedTag = selectedSpeakerId;
        this.rootPath = rootPath;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs are stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        TagViewHolder holder;
        // Inflating with the parent but without attaching gives the row correct layout params; the
        // ListView attaches it itself.
        if (convertView == null) {
            // 如果是第一次加载，则填充布局并初始化一个 ViewHolder
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_sentence, parent, false);
            holder = new TagViewHolder();
            holder.titleView = convertView.findViewById(R.id.tv_sentence);
            holder.iconView = convertView.findViewById(R.id.iv_play);
            holder.arrowView = convertView.findViewById(R.id.iv_edit);
            convertView.setTag(holder);
        } else {
            // 如果已经初始化过，直接复用现有 View 和 ViewHolder
            holder = (TagViewHolder) convertView.getTag();
        }

        // 加载句子
        final String curTag = (String) tags.get(pos);
        
        // Uses the same modulo numbering as buildTagSpans, so row i shows the same marker as part
        // i in the edit field.
        holder.titleView.setText(StringJoiner.join(new StringBuilder(), TagDialogs.circledNumbers[pos % TagDialogs.circledNumbers.length], curTag));

        // 文件存在
        File speechFile = ((AudioScriptHelper) fileHelper.cache).getAudioFile(curTag, true);

        boolean speechFileExists = speechFile.exists();
        // Gray marks a part that has no audio file yet.
        holder.titleView.setTextColor(!speechFileExists ? Color.GRAY : Color.BLACK);

        // A new DeferredAction is made on every bind, tied to the current position and holder.
        DeferredAction delayExecutor = new DeferredAction(pos, holder);
        // Both listeners are replaced on each bind, so a recycled view never keeps the previous
        // row's text or position.
        holder.iconView.setOnClickListener(new DialogClickListener(pos, 5, this, curTag, holder, delayExecutor));
        holder.arrowView.setOnClickListener(new ButtonClickHandler(this, curTag, holder, 15));
        return convertView;
    }
}
