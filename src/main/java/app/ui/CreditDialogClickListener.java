package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.AiTransitionScriptsActivity;

/**
 * Confirm button of the two count dialogs of the transition generator (kind 0 the stepper dialog,
 * kind 1 the plain number dialog). A count of 1 to 50 closes the dialog, resets the progress,
 * shows the loading dialog and starts the first batch; any other count only shows a toast.
 */
public final class CreditDialogClickListener implements View.OnClickListener {
    public final AiTransitionScriptsActivity activity;
    public final EditText input;
    public final AlertDialog dialog;
    public final int kind;

    public CreditDialogClickListener(AiTransitionScriptsActivity activity, EditText input, AlertDialog dialog, int kind) {
        this.activity = activity;
        this.input = input;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        int count = AiTransitionScriptsActivity.parseIntOrZero(input);
        if (count <= 0 || count > 50) {
            Toast.makeText(activity, "生成数量必须在1-50之间", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.dismiss();
        activity.maxScripts = count;
        activity.currentScripts = 0;
        activity.extraList.clear();
        View loadingView = activity.getLayoutInflater().inflate(R.layout.loading_layout, null);
        ((TextView) loadingView.findViewById(R.id.message_loading)).setText("正在生成，请稍等...");
        activity.hintView = loadingView.findViewById(R.id.count_loading);
        activity.hintView.setText("0/" + count);
        activity.dialog = new AlertDialog.Builder(activity).setView(loadingView).setCancelable(false).create();
        activity.dialog.show();
        activity.executor.execute(new TransitionTask(activity, 1));
    }
}
