/*
 * Steps the requested script count in countField by three and shows the estimated copy-point cost
 * in costView, at one point per three scripts. Variant 0 decreases the count. Any other variant
 * increases it up to 50 and shows a toast once 50 is reached.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.text.StringJoiner;
import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;

// 话术数量加减按钮监听器
public final class TermCountClickListener implements View.OnClickListener {
    public final int variant;
    public final AiCustomizeScriptsActivity activity;
    public final EditText countField;
    public final TextView costView;

    public TermCountClickListener(AiCustomizeScriptsActivity activity, EditText countField, TextView costView, int variant) {
        this.variant = variant;
        this.activity = activity;
        this.countField = countField;
        this.costView = costView;
    }

    @Override
    public final void onClick(View view) {
        int currentCount;
        int newCount;
        TextView costView = this.costView;
        AiCustomizeScriptsActivity activity = this.activity;
        EditText countField = this.countField;
        switch (this.variant) {
            case 0:
                int i = AiCustomizeScriptsActivity.defaultIndex;
                activity.getClass();
                currentCount = AiCustomizeScriptsActivity.parseIntValue(countField);
                // The count only drops while it is above 3, so 6 becomes 3 with cost 1, and 4
                // becomes 1 with cost 0 under integer division. A count of 3 or less is left
                // unchanged with no message.
                if (currentCount > 3) {
                    newCount = currentCount - 3;
                    countField.setText(String.valueOf(newCount));
                    costView.setText(StringJoiner.concat(newCount / 3, "预计消耗文案点数："));
                    break;
                }
                break;
            default:
                int i1 = AiCustomizeScriptsActivity.defaultIndex;
                activity.getClass();
                int currentCount2 = AiCustomizeScriptsActivity.parseIntValue(countField);
                // Increasing from 9 gives 12 and a cost of 12 / 3 = 4; the displayed value is
                // capped at 50.
                if (currentCount2 < 50) {
                    int newCount2 = currentCount2 + 3;
                    countField.setText(String.valueOf(Math.min(newCount2, 50)));
                    costView.setText(StringJoiner.concat(newCount2 / 3, "预计消耗文案点数："));
                    break;
                } else {
                    Toast.makeText(activity, "最多一次生成50条话术", 0).show();
                    break;
                }
        }
    }
}
