/*
 * Runs one deferred action on the after-sale scripts screen, chosen by the mode fixed at
 * construction, so the same class can be posted for any of them. Modes 0–2 call activity methods,
 * showing results refills the activity's shared lists, and the two prompts show a confirm dialog
 * whose confirm callback is a PostDelayedCallback carrying a mode number.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import app.core3.AppUtils;
import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;

/**
 * 售后话术页面的任务Runnable
 */
public final class DelayedRunnable implements Runnable 
{
    public final int mode;
    public final AiAfterSaleScriptsActivity activity;

    /**
     * 构造
     * 
     * @param _activity 目标 Activity
     * @param _mode 模式：0=获取文案，1=显示售后政策对话框，2=显示有效核销期对话框，3=显示结果布局，4=提示填写有效核销期，5=提示填写售后政策
     *              其他={关闭对话框}
     */
    public DelayedRunnable(AiAfterSaleScriptsActivity _activity, int _mode) 
    {
        this.mode=_mode;
        this.activity=_activity;
    }
    
    
    private void fetch(AiAfterSaleScriptsActivity activity)
    {
        activity.fetchScripts();
    }

    private void openPolicyDialog(AiAfterSaleScriptsActivity activity)
    {
        activity.showPolicyDialog();
    }

    private void openValidityDialog(AiAfterSaleScriptsActivity activity)
    {
        activity.showValidityDialog();
    }

    private void showResults(AiAfterSaleScriptsActivity activity)
    {
        // 显示结果布局
        activity.resultLayout.setVisibility(View.VISIBLE);

        // 加载内容到列表
        activity.scriptTexts.clear();
        // Both lists are cleared and refilled together so scriptTexts and selectedFlags keep the
        // same length, with index i of one matching index i of the other; for 3 pending scripts
        // this leaves 3 texts and 3 true flags.
        activity.selectedFlags.clear();
        activity.scriptTexts.addAll(activity.pendingScripts);

        // 默认全部选中
        for(int index=0;index<activity.pendingScripts.size();index++)
            activity.selectedFlags.add(true);

        // The adapter is notified only after both lists are full, so it redraws with the new rows
        // and flags.
        activity.adapter.notifyDataSetChanged();
        activity.onChanged();

        // 启用推送按钮
        activity.searchPanel.setPanelVisible(true);
    }

    private void promptValidity(AiAfterSaleScriptsActivity activity)
    {
        AppUtils.showConfirmDialog(activity, "提示","请先填写有效核销期","确定","", new PostDelayedCallback(activity,2),null);
    }

    private void dismissAlert(AiAfterSaleScriptsActivity activity)
    {
        Dialog alertDialog = activity.alertDialog;
        // Skips the dismiss when no dialog was ever assigned or the dialog is already hidden.
        if(alertDialog != null && alertDialog.isShowing()) 
        {
            alertDialog.dismiss();
        }
    }

    private void promptPolicy(AiAfterSaleScriptsActivity activity)
    {
        AppUtils.showConfirmDialog(activity, "提示","请先填写售后政策","确定","", new PostDelayedCallback(activity,0), null);
    }
    
    
    @Override
    public void run() 
    {
        switch(this.mode)
        {
        case 0:
            fetch(this.activity);
            return;
        case 1:
            openPolicyDialog(this.activity);
            return;
        case 2:
            openValidityDialog(this.activity);
            return;
        case 3:
            showResults(this.activity);
            return; 
        case 4: 
            promptValidity(this.activity);
            return;
        case 5: 
            promptPolicy(this.activity);
            return;
        }

        dismissAlert(this.activity);
        return;
    }
}
