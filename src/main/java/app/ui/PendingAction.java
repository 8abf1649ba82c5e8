/*
 * One callback type serves two jobs, told apart by kind. With kind 0, built by the three-argument
 * constructor, confirming replaces or adds a room message, refreshes the message list and saves
 * the plan. Otherwise, built by the four-argument constructor, confirming reports false to a
 * PlanActionHandler and then opens the system screen or permission request for code 5, 6 or 7.
 */
package app.ui;

import androidx.core.app.ActivityCompat;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.core3.ActionCallback;
import app.settings.ListItemAdapter;
import com.garrato.af_pub.activity.InteractionMessageActivity;

/**
 * 按类型执行的回调：刷新互动消息、分发监听事件或引导开启系统权限
 */
public final class PendingAction implements ActionCallback 
{
    /**
     * Selects the onConfirm branch: 0 refreshes messages, and any other value takes the settings
     * branch.
     */
    public final int kind;
    public final Object target;
    public final Object argument;
    public final int code;

    public PendingAction(InteractionMessageActivity _activity,String _planId,int _itemIndex) 
    {
        this.kind=0;
        this.target=_activity;
        this.argument=_planId;
        this.code=_itemIndex;
    }

    /**
     * The fourth argument becomes kind, and onConfirm later casts target to PlanActionHandler and
     * argument to Activity, so callers must pass objects of those types.
     */
    public PendingAction(Object _activity,int _requestCode,Object _intent,int _resultCode) 
    {
        this.kind=_resultCode;
        this.target=_activity;
        this.code=_requestCode;
        this.argument=_intent;
    }


    /**
     * A negative code only adds the text. An edit removes the old entry first, so the returned
     * array holds the new text in place of the old one.
     */
    private void refreshMessages()
    {
        String planId=(String)this.argument;
        InteractionMessageActivity activity=(InteractionMessageActivity)this.target;
        if(this.code>=0) 
            activity.roomMessage.removeMessage(this.code);
        String[] messages=activity.roomMessage.addMessage(planId);
        activity.messages=messages;
        ListItemAdapter adapter=activity.messageAdapter;
        adapter.data=activity.messages;
        adapter.notifyDataSetChanged();
        // The plan is saved after the list is refreshed, each time a message is added or replaced.
        activity.planManager.savePlan(activity.planDetails);
    }
    
    @Override
    public void onConfirm() 
    {
        switch(this.kind)
        {
        case 0:
            refreshMessages();
            return;
        default:
			((PlanActionHandler)this.target).handleResult(false);
			Activity activity=(Activity)this.argument;
			if(this.code==5)
			{
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
							Uri.parse("package:" + activity.getPackageName()));
				// The package: URI points the overlay settings page at this app.
				activity.startActivityForResult(intent, 2);
			}
			else if(this.code==6) 
			{
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
			}
			else if(this.code==7) 
			{
				Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
            return;
        }
    }
    

}
