/*
 * Steps the number of scripts to generate by 3 in an EditText, down for mode 0 and up for any
 * other mode. It then updates a label with the estimated point cost, which is the count divided by
 * 3.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.activity.AiProductDescScriptsActivity;

import app.text.StringJoiner;

public final class ScriptCountClickListener implements View.OnClickListener {
    public final AiProductDescScriptsActivity activity;
    public final EditText input;
    public final TextView countView;
    public final int mode;

    public ScriptCountClickListener(AiProductDescScriptsActivity host, EditText editText, TextView textView, int type) {
        mode = type;
        activity = host;
        input = editText;
        countView = textView;
    }

    @Override
    public final void onClick(View view) {
        TextView target = countView;
        AiProductDescScriptsActivity item = this.activity;
        EditText editText = this.input;
        switch (mode) {
            case 0:
                int currentNumber = AiProductDescScriptsActivity.INITIAL_POS;
                int fun = AiProductDescScriptsActivity.parseIntText(editText);
                // Only counts above 3 are lowered, so 6 goes to 3 and then stays there; the cost
                // uses integer division, so a count of 9 shows a cost of 3.
                if(fun > 3) {
                    fun -= 3;
                    editText.setText(String.valueOf(fun));
                    target.setText(StringJoiner.concat(fun / 3, "预计消耗文案点数："));
                }
                break;
            default:
                int currentNumber2 = AiProductDescScriptsActivity.INITIAL_POS;
                int fun2 = AiProductDescScriptsActivity.parseIntText(editText);
                // Below 50 the count rises by 3 and the field is capped at 50, so 9 becomes 12
                // with a cost of 4; at 50 or more, a toast says at most 50 scripts can be
                // generated at once.
                if (fun2 < 50) {
                    fun2 += 3;
                    int count = Math.min(fun2, 50);
                    editText.setText(String.valueOf(count));
                    target.setText(StringJoiner.concat(fun2 / 3, "预计消耗文案点数："));
                } else {
                    Toast.makeText(item, "最多一次生成50条话术", Toast.LENGTH_SHORT).show();
                }
        }
    }
}
