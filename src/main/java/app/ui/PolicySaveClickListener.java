/*
 * Handles the save button of a text-input dialog on the after-sale scripts screen. In mode 0 it
 * checks a tag name and stores it; otherwise it saves the after-sale policy text and reloads it
 * into the activity. When an existing policy was changed and scripts already exist, it then asks
 * whether to delete them. Each invalid-input branch only shows a toast and leaves the dialog open.
 */
package app.ui;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.core3.AppUtils;
import app.text.StringJoiner;
import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;

/**
 * 保存标签/政策对话框的点击监听器
 */
public final class PolicySaveClickListener implements View.OnClickListener 
{
    public final int mode;
    public final AiAfterSaleScriptsActivity activity;
    public final EditText input;
    public final Dialog dialog;

    /**
     * 构造
     * 
     * @param _activity 目标 Activity
     * @param _input 输入框
     * @param _dialog 对话框实例
     * @param _mode 模式：0=保存标签，其他=保存售后政策
     */
    public PolicySaveClickListener(AiAfterSaleScriptsActivity _activity, EditText _input, Dialog _dialog, int _mode) 
    {
        this.mode=_mode;
        this.activity=_activity;
        this.input=_input;
        this.dialog=_dialog;
    }
    
    
    private void saveLabel(EditText editText, Dialog dialog, AiAfterSaleScriptsActivity activity)
    {
        // Trimmed before both checks, so a name of only spaces counts as empty and "VIP " is
        // tested as "VIP".
        String labelName = editText.getText().toString().trim();

        if(TextUtils.isEmpty(labelName)) 
        {
            Toast.makeText(activity, "标签名称不能为空", Toast.LENGTH_SHORT).show();
        }
        else if(activity.tagStore.containsTag(labelName)) 
        {
            Toast.makeText(activity, "该标签名称已存在，请更换", Toast.LENGTH_SHORT).show();
        }
        else 
        {
            // 保存标签
            long result =activity.tagStore.addTag(labelName);
            // addTag returns -1 on failure; the dialog then stays open for another try, and the
            // spinner is rebuilt only after a successful save.
            if(result != -1) 
            {
                // 保存成功，关闭对话框并刷新标签
                dialog.dismiss();
                activity.setupTagSpinner();
            }
            else 
            {
                Toast.makeText(activity, "标签保存失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * activity.policy is read before saveAfterSaleInfo and loadAfterSaleInfo run, so the
     * comparison below uses the policy from before this save.
     */
    private void savePolicy(EditText editText, Dialog dialog, AiAfterSaleScriptsActivity activity)
    {
        // 获取输入的售后政策
        String policyText = StringJoiner.textOf(editText);

        // 保存原有的售后政策，用于比较
        String originalPolicy=activity.policy;

        // 校验输入
        if(TextUtils.isEmpty(policyText)) 
        {
            Toast.makeText(activity, "售后政策不能为空", Toast.LENGTH_SHORT).show();
        }
        else 
        {
            // 保存售后信息
            AppUtils.saveAfterSaleInfo(activity, activity.planId, "", "", policyText);

            // 重新加载售后信息
            activity.loadAfterSaleInfo();

            // 关闭对话框
            dialog.dismiss();

            // 检查是否需要删除现有话术
            int scriptCount=activity.basicScripts.getScriptCount();
            boolean hasOriginalPolicy=!originalPolicy.isEmpty();

            // Example: old policy "7-day returns", new policy "15-day returns" and 4 scripts asks
            // the question; unchanged text, an empty old policy or 0 scripts skips the prompt.
            if(!policyText.equals(originalPolicy)&hasOriginalPolicy&scriptCount!=0) 
            {
                // Both buttons get a ConfirmDeleteListener with the same script count, differing
                // only in the last argument: 0 for delete, 1 for keep.
                AppUtils.showConfirmDialog(activity, "提示","检测到您修改了售后信息，现有的售后话术可能不再适用，是否删该方案内所有售后话术？","删除","保留",
                                                                                                          new ConfirmDeleteListener(activity,scriptCount,0),new ConfirmDeleteListener(activity,scriptCount,1));
            }
        }
    }
    

    @Override
    public void onClick(View v) 
    {
        switch (this.mode)
        {
        case 0:
            saveLabel(this.input, this.dialog, this.activity);
            return;
        default:
            savePolicy(this.input, this.dialog, this.activity);
        }
	}
}
