/*
 * Handles clicks for one mute-word row. Mode 0 asks the mute-words screen to show its word dialog
 * for this position and word, and any other mode opens a delete-confirmation dialog quoting the
 * word. The screen is taken from the owner adapter's items field, and nothing happens when that
 * field is null.
 */
package app.settings;

import android.view.View;

import com.garrato.af_pub.activity.MuteWordsActivity;

import app.text.StringJoiner;
import app.core3.AppUtils;
import app.sheet.DeferredAction;

public final class MuteWordClickListener implements View.OnClickListener {

    public final int mode;

    public final SwitchableListAdapter owner;
    public final int position;
    public final String word;

    public MuteWordClickListener(SwitchableListAdapter owner, int position, String word, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.position = position;
        this.word = word;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                final MuteWordsActivity context = (MuteWordsActivity) owner.items;
                if (context != null) context.showWordDialog(position, word);
            }
            break;
            default: {
                final MuteWordsActivity context = (MuteWordsActivity) owner.items;
                // The confirm action is built from the screen, the row position and the code 4.
                if (context != null)
                    AppUtils.showConfirmDialog(context, "确认删除", StringJoiner.join(new StringBuilder("确定要删除关键词 \""), word, "\" 吗？"), "确定", "取消", new DeferredAction(context, position, 4), null);
            }
            break;
        }
    }
}
