/*
 * Edits the room-message part of a plan: the list of text messages and the send interval between
 * them, loaded through PlanManager for the planId extra. The pageType extra picks the mode: "edit"
 * shows the edit layout and hides the save button, while "create" shows the create layout and,
 * after saving, moves on to InteractionBgmActivity. Leaving through save or back first runs
 * saveInterval, which writes the interval only when it parsed and changed. Rows are added, edited
 * and deleted through dialogs whose listener objects are handed this activity, and the messages
 * array is what the adapter displays.
 */
package com.garrato.af_pub.activity;

import app.plan.PlanManager;

import app.listener.ClickListener;

import app.core.DialogBuilder;

import androidx.core.view.ViewCompat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.playback.DialogParams;
import androidx.appcompat.app.AlertDialog;
import app.playback.BaseActivity;

import app.sheet.DeferredAction;

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.plans.Interactions.RoomMessageInteraction;
import com.garrato.af_pub.plans.PlanDetails;

import app.ui.ActionClickListener;
import app.ui.ActivityInsetsHandler;
import app.ui.DismissDialogListener;

import app.settings.ListItemAdapter;

import app.core3.AppUtils;
import app.core3.Logger;

import java.util.Objects;
import java.util.WeakHashMap;

public class InteractionMessageActivity extends BaseActivity implements View.OnClickListener {
    public PlanManager planManager;
    public String planId;
    public ListItemAdapter messageAdapter;
    public PlanDetails planDetails;
    public LinearLayout createLayout;
    public RelativeLayout editLayout;
    public String pageType;
    public EditText intervalInput;
    /**
     * Mirrors roomMessage.getMessages() with null turned into an empty array; showMessageDialog
     * indexes into it, so it has to be refreshed whenever the model's list changes.
     */
    public String[] messages;
    public TextView saveButton;
    public static final int DEFAULT_INDEX=0;
    public RoomMessageInteraction roomMessage;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction_message);
        View topLayout = findViewById(R.id.top_layout);
        ActivityInsetsHandler insetsHandler = new ActivityInsetsHandler(8);
        ViewCompat.setOnApplyWindowInsetsListener(topLayout, insetsHandler);
        ListView listView = findViewById(R.id.listview);
        intervalInput=findViewById(R.id.arm_interaction_message_interval_edit);
        saveButton=findViewById(R.id.save);
        editLayout=findViewById(R.id.edit_layout);
        createLayout=findViewById(R.id.create_layout);
        saveButton.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.arm_interaction_message_add).setOnClickListener(this);
        findViewById(R.id.arm_interaction_message_references).setOnClickListener(this);
        // The adapter is built before the extras are read, while messages is still unset; edit
        // mode and onActivityResult later replace its data.
        messageAdapter=new ListItemAdapter(this,messages,DEFAULT_INDEX);
        listView.setEmptyView(findViewById(R.id.oad_empty));
        listView.setAdapter(messageAdapter);

        Bundle bundle=getIntent().getExtras();
        planId=bundle.getString("planId");
        pageType=bundle.getString("pageType");
        Logger.debug("InteractionMessageActivity", "onCreate: planId:"+planId);
        planManager=PlanManager.getInstance(this);
        planDetails = planManager.getPlan(planId);
        roomMessage = planDetails.getInteractionInfo().getRoomMessageInteraction();
        long interval = roomMessage.getMessageSendInterval();
        // The field shows the stored interval as a plain decimal, the same form saveInterval
        // parses back.
        intervalInput.setText(String.valueOf(interval));
        // Only "edit" loads the saved messages into the list; "create" shows the create layout,
        // and any other value shows neither layout.
        if (Objects.equals(pageType, "edit")) {
            editLayout.setVisibility(View.VISIBLE);
            Logger.debug("InteractionMessageActivity", "onCreate: 按编辑处理");
            saveButton.setVisibility(View.GONE);
            if(!Objects.equals(pageType, "create")){
                messages = roomMessage.getMessages();
                // A plan with no messages yields null here; the empty array keeps the adapter and
                // later index lookups off a null array.
                if (messages == null) {
                    messages = new String[0];
                }
                messageAdapter.data = messages;
                messageAdapter.notifyDataSetChanged();
            }

        } else if (Objects.equals(pageType, "create")) {
            createLayout.setVisibility(View.VISIBLE);
            Logger.debug("InteractionMessageActivity", "onCreate: 按创建处理");

        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is used only for AiRoomMsgScriptsActivity; the list is re-read from
        // roomMessage whatever the result code, so the screen matches the model after returning.
        if(requestCode==0){
            messages=roomMessage.getMessages();
            if (messages == null) {
                messages = new String[0];
            }
            messageAdapter.data = messages;
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Persists the interval only when it differs: with 30 stored, the text "45" sets 45 and saves
     * the whole plan, and "30" returns true without writing. Text that Long.parseLong rejects ("",
     * "1.5", " 45", or a number beyond the long range) logs, shows a toast, puts the stored value
     * back in the field and returns false, which keeps callers from leaving the screen.
     */
    public final boolean saveInterval() {
        String intervalStr = String.valueOf(intervalInput.getText());
        try {
            long parseLong = Long.parseLong(intervalStr);
            long oldParse = roomMessage.getMessageSendInterval();
            if (parseLong != oldParse) {
                roomMessage.setMessageSendInterval(parseLong);
                planManager.savePlan(planDetails);
            }
            return true;
        } catch (NumberFormatException e) {
            Logger.errorWithException("InteractionMessageActivity", "Invalid input for room message interval: " + intervalStr, e);
            Toast.makeText(this, "无效的发送间隔时间", Toast.LENGTH_SHORT).show();
            intervalInput.setText(String.valueOf(roomMessage.getMessageSendInterval()));
            return false;
        }
    }

    /**
     * Edit mode just closes; create mode continues the setup sequence with the background-music
     * step for the same plan and closes this screen so back does not return to it. Any other
     * pageType does nothing.
     */
    public final void navigateAfterSave() {
        if (Objects.equals(pageType, "edit")) {
            finish();
        } else if (Objects.equals(pageType, "create")) {
            Intent intent = new Intent(this, InteractionBgmActivity.class);
            intent.putExtra("planId", planId);
            intent.putExtra("pageType", "create");
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        if(id==R.id.save){
            // A rejected interval stops the save outright; an incomplete message interaction only
            // warns, and the confirm choice is handled by the ClickListener given this activity.
            if (saveInterval()) {
                PlanInteractionInfo.InteractionStatus status = roomMessage.getInteractionStatus();
                if (status != PlanInteractionInfo.InteractionStatus.OK) {
                    AppUtils.showConfirmDialog(this,
                            "互动不足",
                            "文字互动尚不完善，确定要保存吗？",
                            "确定",
                            "取消",
                            new ClickListener(12,this),
                            null);
                } else {
                    navigateAfterSave();
                }
            }
        } else if(id==R.id.back){
            // Back also goes through saveInterval, so an invalid interval keeps the user here with
            // the field reset.
            if (saveInterval()) {
                finish();
            }
        } else if(id==R.id.arm_interaction_message_add){
            // DEFAULT_INDEX-1 is -1, which showMessageDialog treats as a new message with an empty
            // text box.
            showMessageDialog(DEFAULT_INDEX-1);
        } else if (id == R.id.arm_interaction_message_references) {
            Intent intent = new Intent(this, AiRoomMsgScriptsActivity.class);
            intent.putExtra("platformId",planDetails.getPlatformID());
            intent.putExtra("planId", planId);
            startActivityForResult(intent,0);
        } else if (id == R.id.item_delete_button) {
            // Row buttons carry their position as an Integer tag; deletion waits for the confirm
            // dialog, whose DeferredAction gets this index.
            int index = (int) view.getTag();
            AppUtils.showConfirmDialog(this,
                    "确认删除",
                    "确定要删除该条目吗？",
                    "确定",
                    "取消",
                    new DeferredAction(this,index,3),
                    null);
        } else if(id==R.id.item_edit_button){
            int index = (int) view.getTag();
            showMessageDialog(index);
        }
    }

    /**
     * Opens the message editor for row index, or for a new message when index is negative. A
     * non-negative index is read from messages, so it must lie within the current array. The
     * confirm button's ActionClickListener gets the text field, the same index and the dialog;
     * cancel only dismisses.
     */
    public final void showMessageDialog(int index) {
        //context参数就是上下文，一定要有的，不解释
        DialogBuilder builder = new DialogBuilder(this);
        //获取dialog布局
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_message, null);
        //控制dialog布局的参数
        builder.setCustomView(view);
        DialogParams s= (DialogParams) builder.data;
        // Not cancelable, so the dialog closes only through its own buttons.
        s.cancelable=false;
        //获取dialog布局中的控件
        TextView positiveButton = view.findViewById(R.id.ece_desc_positive_button);
        TextView negativeButton = view.findViewById(R.id.cancel);
        EditText endDescribe = view.findViewById(R.id.ece_plan_describe);
        TextView planStatusText = view.findViewById(R.id.ece_tv_status);
        // The parts of dialog_message that a single message does not use are hidden.
        planStatusText.setVisibility(View.GONE);
        ListView aesList = view.findViewById(R.id.ece_list_ae);
        aesList.setVisibility(View.GONE);
        View divider = view.findViewById(R.id.view);
        divider.setVisibility(View.GONE);
        View divider1 = view.findViewById(R.id.view_divider);
        divider1.setVisibility(View.GONE);
        LinearLayout refs = view.findViewById(R.id.ece_references_edit_layout);
        refs.setVisibility(View.GONE);

        if (index >= 0) {
            String s2 = messages[index];
            endDescribe.setText(s2);
        }
        AlertDialog dialog = builder.createDialog();
        dialog.show();
        // The background is applied after show(), and skipped if the dialog has no window.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_dialog_memu);
        }
        positiveButton.setOnClickListener(new ActionClickListener(this,endDescribe,index,dialog,0));
        negativeButton.setOnClickListener(new DismissDialogListener(dialog, 0));
    }

}
