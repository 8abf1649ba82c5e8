/*
 * Shows a read-only summary of one saved plan before it is run: the name, platform, scripts,
 * interactions, background music, voice and platform login rows each get text plus a status color
 * or icon, and the action button switches between stop and run. The plan is loaded once in
 * onCreate from PlanManager by the planId extra. onStart rebuilds every row from that PlanDetails
 * each time the activity becomes visible. Statuses go through statusLevel to a level from 1 to 3,
 * then through levelColor and applyStatus to colors and icons. Two PlanEventReceiver instances are
 * registered: one for plan activation and stopping for the whole activity lifetime, one for login
 * failure only between onResume and onPause.
 */
package com.garrato.af_pub.activity;

import androidx.core.content.ContextCompat;

import app.plan.PlanManager;

import androidx.core.view.ViewCompat;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core3.AppUtils;

import app.playback.BaseActivity;

import app.ui.ActivityInsetsHandler;
import app.ui.InteractionStatusFilter;
import app.ui.PlanActionClickListener;
import app.ui.PlanEventReceiver;

import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.plans.Interactions.QuestionInteraction;
import com.garrato.af_pub.plans.Interactions.RoomMessageInteraction;
import com.garrato.af_pub.plans.Interactions.ThankfulInteraction;
import com.garrato.af_pub.plans.Interactions.WelcomeInteraction;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;

import app.client.PageLoadClient;

import java.util.Arrays;

public class ExecutePlanActivity extends BaseActivity {

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    //此广播接收器一直保留
    public final PlanEventReceiver planReceiver = new PlanEventReceiver(this,0);

    /**
     * Both come from the launching intent. activePlanId is read from the extra key activePlanID
     * and may be null, in which case updateActionButton shows the run label.
     */
    public String planId;
    public String activePlanId;
    /**
     * Platform ID of the plan, used as the key into the platform_login_info preferences; it is
     * refreshed in onStart before refreshLoginStatus reads it.
     */
    public String loginKey;

    public PlanDetails planDetails;
    public PlanScriptsInfo scriptsInfo;
    public PlanInteractionInfo interactionInfo;

    public TextView titleView, loginWarning, actionButton;
    public ImageView loginIcon;

    /**
     * Created anew in every onResume and unregistered in onPause, so it exists only while the
     * activity is in the foreground.
     */
    public PlanEventReceiver loginFailedReceiver;

    /**
     * Maps a status enum by its constant name: OK gives 1, WARN gives 2, and every other name
     * gives 3. The argument must not be null.
     */
    public static int statusLevel(Enum<?> status) {
        if (status.name().equals("OK")) return 1;
        if (status.name().equals("WARN")) return 2;
        return 3; // ERROR 或其他
    }

    /**
     * Picks a color resource from the value PageLoadClient.ordinal returns for the level: results
     * 0, 1 and 2 each have their own color, and any other result falls back to a fourth.
     */
    public static int levelColor(int level) {
        switch (PageLoadClient.ordinal(level)) {
            case 0: return 2131034859;
            case 1: return 2131034870;
            case 2: return 2131034201;
            default: return 2131034840;
        }
    }

    public final void updateActionButton() {
        // planId must be non-null; a null activePlanId only makes the comparison false.
        if (planId.equals(activePlanId)) {
            actionButton.setText("停止");
            actionButton.setBackgroundResource(2131165463);
        } else {
            actionButton.setText("运行");
            actionButton.setBackgroundResource(2131165462);
        }
    }

    /**
     * InteractionBgmActivity, for one, reads these two extras: with pageType edit, its confirm
     * button just finishes and returns here.
     */
    public final void openEditPage(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("planId", planId);
        intent.putExtra("pageType", "edit");
        this.startActivity(intent);
    }

    public final void applyStatus(TextView textView, ImageView imageView, int level) {
        int colorRes = levelColor(level);
        int ordinal = PageLoadClient.ordinal(level);
        // The icon is keyed on the same ordinal as the color: 1 and 2 each choose their own icon,
        // and every other value chooses the third.
        int iconRes = (ordinal == 1) ? 2131165481 :
                (ordinal == 2) ? 2131165340 : 2131165448;

        // Either view may be null, so callers can color only the text or only the icon, as
        // refreshLoginStatus does with the login icon.
        if (textView != null) {
            int color = ContextCompat.getColor(this, colorRes);
            textView.setTextColor(color);
        }
        if (imageView != null) {
            imageView.setImageResource(iconRes);
        }
    }

    public final void setRowText(int textViewId, String text, Integer imageViewId, int level) {
        TextView textView = findViewById(textViewId);
        textView.setText(text);
        // A null imageViewId means the row has no status icon, so only the text is colored.
        ImageView imageView = (imageViewId != null) ? findViewById(imageViewId) : null;
        applyStatus(textView, imageView, level);
    }

    public final void refreshLoginStatus() {
        titleView.setText("平台登录 - " + planDetails.getPlatformKey());
        SharedPreferences login_info = getSharedPreferences("platform_login_info", MODE_PRIVATE);
        // Defaults to not logged in when no entry exists for this platform ID.
        boolean isLogin = login_info.getBoolean(loginKey, false);
        loginWarning.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        // Logged in maps to level 1 and logged out to level 3, on the same scale that statusLevel
        // produces.
        applyStatus(null, loginIcon, isLogin ? 1 : 3);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427366);

        View execute_plan = findViewById(2131231143);
        ViewCompat.setOnApplyWindowInsetsListener(execute_plan, new ActivityInsetsHandler(4));

        //从 Intent 获取方案 ID 和活跃方案 ID
        Bundle bundle = getIntent().getExtras();
        // getExtras must be non-null here, and planId must name a plan that PlanManager knows,
        // because every later step dereferences planDetails.
        planId = bundle.getString("planId");
        activePlanId = bundle.getString("activePlanID");

        // 初始化方案
        PlanManager _manager = PlanManager.getInstance(getBaseContext());
        planDetails = _manager.getPlan(planId);
        scriptsInfo = planDetails.getScriptsInfo();
        interactionInfo = planDetails.getInteractionInfo();
        loginKey = planDetails.getPlatformID();

        // 初始化视图方法

        TextView returnBtn = findViewById(2131231591);
        // Each clickable view gets its own PlanActionClickListener holding this activity and a
        // distinct code from 0 to 7; the details layout below uses 0.
        returnBtn.setOnClickListener(new PlanActionClickListener(this, 1));

        titleView = findViewById(2131231514);
        loginIcon = findViewById(2131231042);
        loginWarning = findViewById(2131231511);
        loginWarning.setOnClickListener(new PlanActionClickListener(this, 2));

        actionButton = findViewById(2131231564);
        actionButton.setOnClickListener(new PlanActionClickListener(this, 3));

        //单击行布局进入编辑界面
        View rowProfile = findViewById(2131231307);
        rowProfile.setOnClickListener(new PlanActionClickListener(this, 4));

        View rowScripts = findViewById(2131231305);
        rowScripts.setOnClickListener(new PlanActionClickListener(this, 5));

        View rowInteractions = findViewById(2131231309);
        rowInteractions.setOnClickListener(new PlanActionClickListener(this, 6));

        View rowVoice = findViewById(2131231303);
        rowVoice.setOnClickListener(new PlanActionClickListener(this, 7));

        View detailsLayout = findViewById(2131231045);
        detailsLayout.setOnClickListener(new PlanActionClickListener(this, 0));

        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garrato.af_pub.plan_activated");
        filter.addAction("com.garrato.af_pub.plan_stopped");
        // From API 33, the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from
        // other apps are not delivered to it; older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= 33) { // Android 13+
            this.registerReceiver(planReceiver, filter, RECEIVER_NOT_EXPORTED);}
        else this.registerReceiver(planReceiver, filter);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        unregisterReceiver(planReceiver); // 销毁时注销
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. The lifecycle calls onResume before onPause, so
        // the field is set by then.
        unregisterReceiver(loginFailedReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.garrato.af_pub.login_failed");
        // A new receiver with code 1 is built on every resume, replacing the one unregistered in
        // the previous onPause.
        loginFailedReceiver = new PlanEventReceiver(this, 1);
        if (Build.VERSION.SDK_INT >= 33) { // Android 13+
            this.registerReceiver(loginFailedReceiver, filter, RECEIVER_NOT_EXPORTED);}
        else this.registerReceiver(loginFailedReceiver, filter);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Re-read on every start, not only in onCreate, so refreshLoginStatus below uses the
        // plan's current platform ID.
        loginKey = planDetails.getPlatformID();

        // 方案信息
        String profileText = "名称：" + planDetails.getDisplayName();
        // A non-null display name counts as level 1 and a null one as level 2.
        int profileLevel = (planDetails.getDisplayName() != null) ? 1 : 2;
        setRowText(2131231461, profileText, null, profileLevel);

        // 平台
        String platformText = "平台：" + planDetails.getPlatformKey();
        setRowText(2131231532, platformText, null, 1);

        // 话术统计
        int totalSpeeches = scriptsInfo.getTotalScriptCount();
        String[] files = scriptsInfo.collectScriptNames();
        // A null name array counts as zero active scripts.
        int activeSpeeches = (files == null) ? 0 : files.length;
        // Question-and-answer pairs are added to both counts only when the auto QA ratio is above
        // zero. Example: 10 scripts, 4 collected names, ratio 0.5 and 3 pairs give a total of 13
        // and an active count of 7.
        if(interactionInfo.getQuestionInteraction().getAutoQARatio() > 0.0f) {
            int qaSpeeches = interactionInfo.getQuestionInteraction().getQAPairCount();
            totalSpeeches += qaSpeeches;
            activeSpeeches += qaSpeeches;
        }
        int speechLevel = statusLevel(scriptsInfo.getStatus());
        String speechText = String.format("共%d条话术，启用中%d条", totalSpeeches, activeSpeeches);
        // The first colored range runs from index 1, just past 共, to where 条话术 starts, covering
        // the total's digits. In 共13条话术，启用中7条 that range is indices 1 to 3, the text 13.
        int index1 = speechText.indexOf("条话术");
        SpannableString spannable = AppUtils.createColoredSpan(getColor(levelColor(speechLevel)), 1, index1, speechText);
        // The second range starts right after 启用中 and ends one before the string's end, leaving
        // out the final 条. In the example it runs from 10 to 11 and covers the 7.
        int index2 = speechText.indexOf("启用中") + 3;
        // The active count gets level 3 when nothing is active. Otherwise an OK script status is
        // shown one step lower, at level 2, and WARN or ERROR keep their own level.
        int level2 = (activeSpeeches > 0) ? ((speechLevel == 1) ? 2 : speechLevel) : 3;
        // The first span result is passed in rather than the plain string, so both ranges are
        // applied to the same text.
        spannable = AppUtils.createColoredSpan(getColor(levelColor(level2)), index2, speechText.length() - 1, spannable);
        ((TextView) findViewById(2131231571)).setText(spannable);
        // The scripts row icon follows the raw script status, not the adjusted level2.
        applyStatus(null, findViewById(2131231056), speechLevel);

        // 互动行为
        WelcomeInteraction welcome = interactionInfo.getWelcomeInteraction();
        ThankfulInteraction thankful = interactionInfo.getThankfulInteraction();
        QuestionInteraction question = interactionInfo.getQuestionInteraction();
        RoomMessageInteraction roomMessage = interactionInfo.getRoomMessageInteraction();
        Uri bgmPath = interactionInfo.getBgMusicDir();

        // 欢迎语
        int level = statusLevel(welcome.getInteractionStatus());
        applyStatus((TextView) findViewById(2131231613), null, level);

        // 感谢语
        level = statusLevel(thankful.getInteractionStatus());
        applyStatus((TextView) findViewById(2131231596), null, level);

        // 自动回复
        level = statusLevel(question.getInteractionStatus());
        applyStatus((TextView) findViewById(2131231545), null, level);

        // 直播间发言
        level = statusLevel(roomMessage.getInteractionStatus());
        applyStatus((TextView) findViewById(2131231516), null, level);

        // 背景音乐
        TextView bgm = findViewById(2131231463);
        bgm.setText(bgmPath == null ? "未配置" : "已配置");
        // Uses fixed color resources rather than levelColor: one color when a folder URI is set,
        // another when it is null.
        bgm.setTextColor(ContextCompat.getColor(this, bgmPath == null ? 2131034870 : 2131034859));

        // 总体互动行为
        PlanInteractionInfo.InteractionStatus[] parts = {
                welcome.getInteractionStatus(),
                thankful.getInteractionStatus(),
                question.getInteractionStatus(),
                roomMessage.getInteractionStatus()
        };
        // Counts how many of the four statuses match filter mode 0 and how many match filter mode
        // 1.
        long ok = Arrays.stream(parts).filter(new InteractionStatusFilter(0)).count();
        long error =Arrays.stream(parts).filter(new InteractionStatusFilter(1)).count();
        // The result is OK only when all four statuses match mode 0; otherwise it is ERROR if at
        // least one matches mode 1, else WARN. Example: three mode-0 matches and one mode-1 match
        // give ERROR.
        PlanInteractionInfo.InteractionStatus status = (ok == parts.length) ? PlanInteractionInfo.InteractionStatus.OK
                : (error >= 1) ? PlanInteractionInfo.InteractionStatus.ERROR : PlanInteractionInfo.InteractionStatus.WARN;
        applyStatus(null, findViewById(2131231041), statusLevel(status));

        // 语音
        String voiceId = planDetails.getVoiceId();
        String voiceName = planDetails.getVoiceName();
        Log.d("ExecutePlanActivity", "voiceId: " + voiceId);
        Log.d("ExecutePlanActivity", "voiceName: " + voiceName);
        // The level depends only on voiceId. A non-null id shows voiceName at level 1 even if the
        // name is null, and a null id shows the placeholder at level 3.
        int voiceLevel = (voiceId != null) ? 1 : 3;
        String voiceName2 = (voiceId == null) ? "未设置语音" : voiceName;
        setRowText(2131231609, voiceName2, 2131231062, voiceLevel);

        // 更新 UI
        refreshLoginStatus();
        updateActionButton();
    }
}
