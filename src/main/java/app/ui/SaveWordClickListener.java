/*
 * Handles the two buttons of the banned-word dialog, whose state lives in a
 * MuteWordsDialogShowListener. Variant 0 checks the typed word, then either appends it or replaces
 * the entry being edited in the activity's bannedWords array; any other variant just closes the
 * dialog. After a save, the whole array is written to preferences and pushed to the list adapter,
 * and the dialog is dismissed.
 */
package app.ui;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.settings.SwitchableListAdapter;
import app.text.StringJoiner;
import com.garrato.af_pub.activity.MuteWordsActivity;

// 屏蔽词编辑对话框的保存/取消按钮监听器
public final class SaveWordClickListener implements View.OnClickListener {
    public final int variant;
    public final MuteWordsDialogShowListener dialogHolder;

    public SaveWordClickListener(MuteWordsDialogShowListener muteDialog, int variant) {
        this.variant = variant;
        this.dialogHolder = muteDialog;
    }

    @Override
    public final void onClick(View view) {
        MuteWordsDialogShowListener holder = this.dialogHolder;
        switch (this.variant) {
            case 0:
                String generated = StringJoiner.textOf(holder.input);
                boolean z = TextUtils.isEmpty(generated);
                MuteWordsActivity activity = holder.activity;
                if (z) {
                    Toast.makeText(activity, "关键词不能为空", 0).show();
                    // Leaving without dismissing keeps the dialog open so the user can correct the
                    // input; the duplicate checks below exit the same way.
                    break;
                } else {
                    boolean existing;
                    String current = holder.defaultValue;
                    // A null defaultValue means the dialog was opened to add a new word; otherwise
                    // it edits the existing word defaultValue.
                    if (current == null) {
                        if (activity.bannedWords != null) {
                            int i = 0;
                            // Duplicate detection is an exact, case-sensitive String.equals match
                            // against every stored word.
                            while (true) {
                                String[] strArr = activity.bannedWords;
                                if (i < strArr.length) {
                                    String str = strArr[i];
                                    z = str.equals(generated);
                                    if (z) {
                                        existing = true;
                                        break;
                                    } else {
                                        i++;
                                    }
                                } else {
                                    existing = false;
                                    break;
                                }
                            }
                            z = existing;
                        }
                        if (z) {
                            Toast.makeText(activity, "该关键词已存在", 0).show();
                            break;
                        }
                        String[] bannedWords2 = activity.bannedWords;
                        if (bannedWords2 == null) {
                            activity.bannedWords = new String[]{generated};
                        } else {
                            // Arrays have a fixed size, so adding a word copies into a new array
                            // one element longer: ["a","b"] plus "c" becomes ["a","b","c"].
                            String[] newArr = new String[bannedWords2.length + 1];
                            System.arraycopy(bannedWords2, 0, newArr, 0, bannedWords2.length);
                            newArr[activity.bannedWords.length] = generated;
                            activity.bannedWords = newArr;
                        }
                    } else {
                        // When an edit is saved with the text unchanged, the duplicate check is
                        // skipped, so the word is not rejected as already existing.
                        boolean containsNew = !current.equals(generated);
                        if (containsNew && activity.bannedWords != null) {
                            for (String str2 : activity.bannedWords) {
                                if (str2.equals(generated)) {
                                    z = true;
                                    break;
                                }
                            }
                        }
                        if (z) {
                            Toast.makeText(activity, "该关键词已存在", 0).show();
                            break;
                        }
                        // An out-of-range limit leaves the array unchanged, yet the code still
                        // saves, refreshes the list and closes the dialog.
                        if (activity.bannedWords != null && holder.limit >= 0 && holder.limit < activity.bannedWords.length) {
                            activity.bannedWords[holder.limit] = generated;
                        }
                    }
                    SharedPreferences.Editor editor = activity.getSharedPreferences("common_settings", 0).edit();
                    // Words are stored as one string joined by "/#/", so ["a","b","c"] is saved as
                    // "a/#/b/#/c".
                    editor.putString("banned_words", TextUtils.join("/#/", activity.bannedWords));
                    editor.apply();
                    SwitchableListAdapter adapter = activity.adapter;
                    // The adapter is given the current array reference, because appending replaced
                    // activity.bannedWords with a new array object.
                    adapter.data = activity.bannedWords;
                    adapter.notifyDataSetChanged();
                    holder.dialog.dismiss();
                    break;
                }
            default:
                holder.dialog.dismiss();
                break;
        }
    }
}
