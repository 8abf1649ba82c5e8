/*
 * Releases the activity's player through its resource helper whenever the dialog this listener is
 * set on is dismissed, whatever closed it.
 */
package app.ui;

import android.content.DialogInterface;

import com.garrato.af_pub.activity.InteractionQuestionActivity;

/**
 * 对话框关闭监听器
 */
public final class InteractionDismissListener implements DialogInterface.OnDismissListener 
{
    public final InteractionQuestionActivity activity;

    public InteractionDismissListener(InteractionQuestionActivity _activity) 
    {
        this.activity=_activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) 
    {
        this.activity.resourceHelper.releasePlayer();
    }
}
