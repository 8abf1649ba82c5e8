/*
 * Handles a sensitive-word row's two icons. Mode 0 opens the activity's word dialog for the pair
 * at the stored array index; any other mode asks for confirmation before a deferred delete through
 * the adapter.
 */
package app.settings;

import android.view.View;

import app.sheet.DeferredAction;
import app.core3.AppUtils;
import app.core3.Logger;

import com.garrato.af_pub.plans.Interactions.QuestionInteraction;

public final class WordItemClickListener implements View.OnClickListener {
	
	public final int mode;
	public final ReplaceWordAdapter adapter;
    /**
     * An index into adapter.words that ReplaceWordAdapter has already reversed.
     */
    public final int position;

    public WordItemClickListener(ReplaceWordAdapter adapter, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
		switch (mode) {
			case 0 -> {
				QuestionInteraction.ManyToOneStringPair pair = adapter.words[position];
				if (adapter.activity != null) {
					adapter.activity.showWordDialog(pair, position);
				}
			}
			default -> {
				Logger.debug("MessageListAdapter", "点击按钮，位置: " + position);
				// 弹出确认框，确认后删除该条目
				DeferredAction action = new DeferredAction(adapter, position, 6);
				AppUtils.showConfirmDialog(adapter.activity, "确定删除", "确定要删除该条目吗？", "确定", "取消", action, null);
			}
		}
    }
}
