/*
 * Routes a click to one of several interaction-screen flows, chosen by the action code. The flows
 * are saving a typed message with a sensitive-word check, asking before a delete, or building an
 * edit dialog. Each branch casts the target to a different concrete activity, so the action code
 * and the target type must agree or the cast throws ClassCastException. Deletion hands off to
 * SaveActionCallback and editing to DialogClickListener; both receive the index and key held here,
 * and the edit listener also gets the dialog built here.
 */
package app.ui;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.activity.InteractionMessageActivity;
import com.garrato.af_pub.activity.InteractionThankfulActivity;
import com.garrato.af_pub.activity.InteractionWelcomeActivity;

import app.text.StringJoiner;
import app.core3.AppUtils;
import app.playback.BaseActivity;
import app.settings.ListItemAdapter;

/**
 * One listener for several interaction screens. The action value selects the behaviour and how
 * target, data and extra are cast: 0 saves a message (data is an EditText, extra an androidx.appcompat.app.AlertDialog), 1
 * and 3 confirm deletion, 2 and any other value open the edit dialog.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final BaseActivity target;
    /**
     * Position of the item being edited or deleted; in action 0 a negative value means a new
     * message, so nothing is removed before adding.
     */
    public final int index;
    public final Object data;
    public final Object extra;

    /**
     * Used for the delete branches, where data is the item key and extra the row layout, both
     * passed on to SaveActionCallback.
     */
    public ActionClickListener(BaseActivity target, int index, String data, LinearLayout layout, int action) {
        this.action = action;
        this.target = target;
        this.index = index;
        this.data = data;
        this.extra = layout;
    }

    /**
     * General form for the save and edit branches, where the types of data and extra depend on the
     * action code.
     */
    public ActionClickListener(BaseActivity target, Object data, int index, Object extra, int action) {
        this.action = action;
        this.target = target;
        this.data = data;
        this.index = index;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        String text;
        final Object obj = this.data;
        final Object obj2 = this.extra;
        switch (this.action) {
            case 0:
                final InteractionMessageActivity activity = (InteractionMessageActivity) this.target;
                EditText editText = (EditText) obj;
                final String textToSave = StringJoiner.textOf(editText);
                // An empty entry only shows a toast; the input dialog stays open so the user can
                // keep typing.
                if (textToSave.isEmpty()) {
                    Toast.makeText(activity, "请输入话术", 0).show();
                } else {
                    // When any sensitive word is found, saving is deferred: the confirm dialog
                    // receives a PendingAction built from the same text and index.
                    final String[] sensitiveWords = AppUtils.findSensitiveWords(activity, textToSave);
                    int i3 = this.index;
                    if (sensitiveWords.length > 0) {
                        String joinedWords = TextUtils.join("、", sensitiveWords);
                        // Marks the found words inside the input field before asking, so they are
                        // visible if the user chooses to go back and edit.
                        AppUtils.highlightKeywords(activity, editText, sensitiveWords);
                        AppUtils.showConfirmDialog(activity, "提示", StringJoiner.concat("“", joinedWords, "”属于敏感词，是否继续保存"), "保存", "去修改", new PendingAction(activity, textToSave, i3), null);
                    } else {
                        // Editing replaces the message: the old entry is removed first and the new
                        // text is then appended.
                        if (i3 >= 0) {
                            activity.roomMessage.removeMessage(i3);
                        }
                        // addMessage returns the updated array, which becomes both the activity's
                        // copy and the adapter's data so the list redraws with it.
                        String[] messages = activity.messages = activity.roomMessage.addMessage(textToSave);
                        ListItemAdapter adapter = activity.messageAdapter;
                        adapter.data = messages;
                        adapter.notifyDataSetChanged();
                        // The plan is persisted only after the in-memory list is updated, and the
                        // input dialog is closed last.
                        activity.planManager.savePlan(activity.planDetails);
                        ((androidx.appcompat.app.AlertDialog) obj2).dismiss();
                    }
                }

                return;
            case 1:
                final InteractionThankfulActivity activity2 = (InteractionThankfulActivity) this.target;
                text = "取消";
                // Action 1 passes mode 1 to SaveActionCallback and action 3 passes mode 2; besides
                // the activity type, that is the only difference between the two delete paths.
                AppUtils.showConfirmDialog(activity2, "确认删除", "确定要删除该条目吗？", "确定", text, new SaveActionCallback(activity2, this.index, (String) obj, (LinearLayout) obj2, 1), null);
                return;
            case 2:
                final InteractionThankfulActivity activity3 = (InteractionThankfulActivity) this.target;
                final View inflate = activity3.getLayoutInflater().inflate(2131427417, null);
                final TextView textView = (EditText) inflate.findViewById(2131230957);
                final TextView textView2 = (TextView) inflate.findViewById(2131231448);
                final TextView textView3 = (TextView) inflate.findViewById(2131231465);
                final TextView titleTextView = (TextView) inflate.findViewById(2131231489);
                titleTextView.setText("编辑互动话术");
                // In the edit branches extra holds the current text and data holds the item key.
                textView.setText((String) obj2);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity3);
                builder.setView(inflate);
                AlertDialog dialog = builder.create();
                dialog.show();
                String obj3 = (String) obj;
                // Only these two keys make the extra view visible (0 is View.VISIBLE); any other
                // key leaves it at its layout default.
                if (obj3.equals("withNameLike") || obj3.equals("withNameGift")) {
                    inflate.findViewById(2131231599).setVisibility(0);
                }
                // The mode passed to DialogClickListener is 1 here and 2 in the default branch,
                // telling the two screens apart; it also gets the field, the key and the dialog.
                textView2.setOnClickListener(new DialogClickListener(this.index, 1, activity3, textView, obj3, dialog));
                textView3.setOnClickListener(new DismissDialogListener(dialog, 2));
                return;
            case 3:
                final InteractionWelcomeActivity activity4 = (InteractionWelcomeActivity) this.target;
                text = "取消";
                AppUtils.showConfirmDialog(activity4, "确认删除", "确定要删除该条目吗？", "确定", text, new SaveActionCallback(activity4, this.index, (String) obj, (LinearLayout) obj2, 2), null);
                return;
            default:
                final InteractionWelcomeActivity activity5 = (InteractionWelcomeActivity) this.target;
                final View inflate2 = activity5.getLayoutInflater().inflate(2131427417, null);
                final TextView textView4 = (EditText) inflate2.findViewById(2131230957);
                final TextView textView5 = (TextView) inflate2.findViewById(2131231448);
                final TextView textView6 = (TextView) inflate2.findViewById(2131231465);
                final TextView titleTextView2 = (TextView) inflate2.findViewById(2131231489);
                titleTextView2.setText("编辑互动话术");
                textView4.setText((String) obj2);
                AlertDialog.Builder builder2 = new AlertDialog.Builder(activity5);
                builder2.setView(inflate2);
                AlertDialog dialog2 = builder2.create();
                dialog2.show();
                String key = (String) obj;
                // On the welcome screen only the withName key reveals the extra view.
                if (key.equals("withName")) {
                    inflate2.findViewById(2131231599).setVisibility(0);
                }
                textView5.setOnClickListener(new DialogClickListener(this.index, 2, activity5, textView4, key, dialog2));
                // The index 4 changes nothing, since every case in DismissDialogListener
                // dismisses.
                textView6.setOnClickListener(new DismissDialogListener(dialog2, 4));
                return;
        }
    }
}
