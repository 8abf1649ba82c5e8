/*
 * Steps a numeric input by 3, down in mode 0 and up in any other mode. It then shows an estimated
 * point cost beside the input, computed as the new value divided by 3.
 */
package app.ui;

import com.garrato.af_pub.activity.AiPromotionScriptsActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.activity.TranscriptScriptActivity;

import app.text.StringJoiner;

public final class PointsStepClickListener implements View.OnClickListener {
    public final TranscriptScriptActivity activity;
    public final EditText input;
    public final int mode;
    public final TextView countView;

    public PointsStepClickListener(TranscriptScriptActivity activity, EditText input, TextView countView, int type) {
        this.mode = type;
        this.activity = activity;
        this.input = input;
        this.countView = countView;
    }

    @Override
    public final void onClick(View view) {
        int requirement;
        TextView countView = this.countView;
        TranscriptScriptActivity activity = this.activity;
        EditText input = this.input;
        switch (mode) {
            case 0:
                requirement = AiPromotionScriptsActivity.readInt(input);
                // Decreasing only happens above 3, so 6 becomes 3 and 3 stays put; the count view
                // shows newValue / 3 with integer division, 3 giving 1.
                if (requirement > 3) {
                    int newValue = requirement - 3;
                    input.setText(String.valueOf(newValue));
                    countView.setText(StringJoiner.concat(newValue / 3, "预计消耗文案点数："));
                    break;
                }
                break;
            default:
                requirement = AiPromotionScriptsActivity.readInt(input);
                // The cap is checked before the step: 47 goes to 50 and shows 16, and any value of
                // 50 or more gives the toast with no change.
                if (requirement >= 50) {
                    Toast.makeText(activity, "最多一次生成50条话术", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    int newValue2 = requirement + 3;
                    input.setText(String.valueOf(newValue2));
                    countView.setText(StringJoiner.concat(newValue2 / 3, "预计消耗文案点数："));
                    break;
                }
        }
    }
}
