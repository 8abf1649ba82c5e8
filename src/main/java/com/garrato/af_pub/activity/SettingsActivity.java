/*
 * Shows account figures saved in the "account_info" preferences, the app label and version, and
 * one logout row for each platform key whose flag is true in "platform_login_info". onCreate binds
 * the views and routes every button to onClick. onClick either opens another screen, asks for
 * confirmation before leaving the current account, or calls logout with a platform key. logout
 * builds a LogoutHelper for that key, shows or reuses its progress dialog, loads a page address in
 * the helper's web view and schedules a state check on a dedicated handler thread.
 * refreshPlatformVisibility must run after the layout fields are bound, because it dereferences
 * all of them.
 */
package com.garrato.af_pub.activity;

import app.core.DialogBuilder;

import androidx.core.view.ViewCompat;
import app.text.StringJoiner;

import app.text.DispatchRunnable;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.playback.DialogParams;
import androidx.appcompat.app.AlertDialog;
import app.playback.BaseActivity;

import com.garrato.af_pub.R;

import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;

import app.ui.ActivityInsetsHandler;
import app.ui.LogoutCallback;
import app.ui.LogUploadListener;
import app.ui.TaskRunnable;

import app.logout.LogoutHelper;

import app.core3.AppUtils;

import app.platform.PlatformConfig;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These three text fields are filled from preferences once, in onCreate; nothing in this class
     * updates them afterwards.
     */
    public TextView expirationDateText;
    public TextView voiceCreditBalanceText;
    public TextView availableQuotaText;
    public TextView emptyPlatformHint;
    /**
     * Each platform row is shown only when its key in "platform_login_info" is true, as set by
     * refreshPlatformVisibility.
     */
    public LinearLayout douyinLayout;
    public LinearLayout douyinTuangouLayout;
    public LinearLayout kuaishouLayout;
    public LinearLayout kuaishouTuangouLayout;
    public LinearLayout weixinLayout;
    public LinearLayout xiaohongshuLayout;
    public LinearLayout xiaohongshuTuangouLayout;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        View mainView = findViewById(R.id.main);
        ActivityInsetsHandler insetsHandler = new ActivityInsetsHandler(22);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, insetsHandler);

        expirationDateText = findViewById(R.id.expirationDateText);
        SharedPreferences pref = getSharedPreferences("account_info", MODE_PRIVATE);
        // An empty string is shown when no expiration date was stored.
        expirationDateText.setText(pref.getString("expiration_date", ""));
        
        // 初始化语音积分余额
        voiceCreditBalanceText = findViewById(R.id.voiceCreditBalanceText);
        // A missing count defaults to 0 and is shown as decimal text.
        voiceCreditBalanceText.setText(String.valueOf(getSharedPreferences("account_info", MODE_PRIVATE).getInt("voice_credit_balance", 0)));
        
        // 初始化可用配额显示
        availableQuotaText = findViewById(R.id.availableQuotaText);
        // Reads the integer under "available_quota_font"; a value stored there with another type
        // would make getInt throw ClassCastException.
        availableQuotaText.setText(String.valueOf(getSharedPreferences("account_info", MODE_PRIVATE).getInt("available_quota_font", 0)));

        // 初始化平台项相关视图
        emptyPlatformHint = findViewById(R.id.emptyPlatformHint);
        // These lookups must come before refreshPlatformVisibility, which calls setVisibility on
        // every one of them.
        douyinLayout = findViewById(R.id.douyinLayout);
        douyinTuangouLayout = findViewById(R.id.douyinTuangouLayout);
        kuaishouLayout = findViewById(R.id.kuaishouLayout);
        kuaishouTuangouLayout = findViewById(R.id.kuaishouTuangouLayout);
        weixinLayout = findViewById(R.id.weixinLayout);
        xiaohongshuLayout = findViewById(R.id.xiaohongshuLayout);
        xiaohongshuTuangouLayout = findViewById(R.id.xiaohongshuTuangouLayout);

        // set click listeners
        findViewById(R.id.btnDouyinOut).setOnClickListener(this);
        findViewById(R.id.btnDouyinTuangouOut).setOnClickListener(this);
        findViewById(R.id.btnKuaishouOut).setOnClickListener(this);
        findViewById(R.id.btnKuaishouTuangouOut).setOnClickListener(this);
        findViewById(R.id.btnWeixinOut).setOnClickListener(this);
        findViewById(R.id.btnXiaohongshuOut).setOnClickListener(this);
        findViewById(R.id.btnXiaohongshuTuangouOut).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);

        // 商品信息设置按钮
        findViewById(R.id.btnCompetitorTemp).setOnClickListener(this);

        // 商店信息设置按钮
        findViewById(R.id.btnStoreTemp).setOnClickListener(this);

        // 退出当前账户按钮
        findViewById(R.id.btnExitCurrent).setOnClickListener(this);

        // 硬件检测按钮
        findViewById(R.id.btnDeviceCheck).setOnClickListener(this);

        // 使用说明按钮
        findViewById(R.id.btnUsageInstructions).setOnClickListener(this);

        // 常见问题按钮
        findViewById(R.id.btnCommonQuestions).setOnClickListener(this);

        // 违禁词列表按钮
        findViewById(R.id.btnMuteWords).setOnClickListener(this);

        // 根据登录状态控制平台项的显示
        refreshPlatformVisibility();

        // 账号类型为 99 时显示额外入口
        if (AppUtils.getAccountType(this) == 99) {
            // For any other account type the dev tools block keeps the visibility the layout gives
            // it; this code only ever makes it visible.
            findViewById(R.id.llDevTools).setVisibility(View.VISIBLE);
        }

        // 显示应用名和版本号
        String pkgName = getPackageName();
        String appName;
        // The label comes from this package's own ApplicationInfo; if the lookup fails the label
        // becomes "UnknownApp".
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
            appName = pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            appName = "UnknownApp";
        }

        String versionName;
        try {
            // Each version lookup fetches the package info again and has its own fallback value.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "0.0.0";
        }
        int versionCode;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
        }

        String versionText = appName + " " + versionName + "." + versionCode;
        TextView tvVersionText = findViewById(R.id.text_version_text);
        tvVersionText.setText(versionText);

        // Tapping the version line hands control to a LogUploadListener built with this activity.
        tvVersionText.setOnClickListener(new LogUploadListener(this));

        // DispatchRunnable(28, this) runs on a new single-thread executor, off the main thread.
        Executors.newSingleThreadExecutor().execute(new DispatchRunnable(28, this));
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view's id; an id not listed here does nothing.
        int id = v.getId();

        if (id == R.id.btnBack) {
            finish();
        } else if (id == R.id.btnDouyinOut) {
            // Each logout button passes the same key that refreshPlatformVisibility reads, so the
            // key strings must stay in step across onClick, refreshPlatformVisibility and the
            // switch in logout.
            logout("douyin");
        } else if (id == R.id.btnDouyinTuangouOut) {
            logout("douyintuangou");
        } else if (id == R.id.btnKuaishouOut) {
            logout("kuaishou");
        } else if (id == R.id.btnKuaishouTuangouOut) {
            logout("kuaishoutuangou");
        } else if (id == R.id.btnWeixinOut) {
            logout("weixin");
        } else if (id == R.id.btnXiaohongshuOut) {
            logout("xiaohongshu");
        } else if (id == R.id.btnXiaohongshuTuangouOut) {
            logout("xiaohongshutuangou");
        } else if (id == R.id.btnCompetitorTemp) {
            startActivity(new Intent(this, ProductTempActivity.class));
        } else if (id == R.id.btnStoreTemp) {
            startActivity(new Intent(this, StoreTempActivity.class));
        } else if (id == R.id.btnExitCurrent) {
            // Leaving the current account goes through a confirm dialog; LogoutCallback is passed
            // together with null as the last argument.
            AppUtils.showConfirmDialog(this, "提示", "您确定要退出登录吗？", "确定", "取消",
                    new LogoutCallback(this), null);
        } else if (id == R.id.btnDeviceCheck) {
            startActivity(new Intent(this, DeviceCheckActivity.class));
        } else if (id == R.id.btnUsageInstructions) {
            // Both help pages open in OpenWebPageActivity, which receives the title and the
            // address through the "pageTitle" and "pageUrl" extras.
            Intent intent = new Intent(this, OpenWebPageActivity.class);
            intent.putExtra("pageTitle", "使用说明");
            intent.putExtra("pageUrl", "https://docs.example/docx/usage-guide");
            startActivity(intent);
        } else if (id == R.id.btnCommonQuestions) {
            Intent intent = new Intent(this, OpenWebPageActivity.class);
            intent.putExtra("pageTitle", "常见问题");
            intent.putExtra("pageUrl", "https://docs.example/docx/faq");
            startActivity(intent);
        } else if (id == R.id.btnMuteWords) {
            startActivity(new Intent(this, MuteWordsActivity.class));
        }
    }

    /**
     * 根据SharedPreferences中的登录状态刷新各平台布局的显示状态
     */
    public final void refreshPlatformVisibility() {
        
        // 获取各平台登录状态
        boolean douyinLoggedIn = getSharedPreferences("platform_login_info", MODE_PRIVATE)
                .getBoolean("douyin", false);
        // Every key defaults to false, so a platform never written to the file counts as logged
        // out.
        boolean douyinTuangouLoggedIn = getSharedPreferences("platform_login_info", MODE_PRIVATE)
                .getBoolean("douyintuangou", false);
        boolean kuaishouLoggedIn = getSharedPreferences("platform_login_info", MODE_PRIVATE)
                .getBoolean("kuaishou", false);
        boolean kuaishouTuangouLoggedIn = getSharedPreferences("platform_login_info", MODE_PRIVATE)
                .getBoolean("kuaishoutuangou", false);
        boolean weixinLoggedIn = getSharedPreferences("platform_login_info", MODE_PRIVATE)
                .getBoolean("weixin", false);
        boolean xiaohongshuLoggedIn = getSharedPreferences("platform_login_info", MODE_PRIVATE)
                .getBoolean("xiaohongshu", false);
        boolean xiaohongshuTuangouLoggedIn = getSharedPreferences("platform_login_info", MODE_PRIVATE)
                .getBoolean("xiaohongshutuangou", false);
        
        // 已登录的平台显示，未登录的平台隐藏
        douyinLayout.setVisibility(douyinLoggedIn ? View.VISIBLE : View.GONE);
        douyinTuangouLayout.setVisibility(douyinTuangouLoggedIn ? View.VISIBLE : View.GONE);
        kuaishouLayout.setVisibility(kuaishouLoggedIn ? View.VISIBLE : View.GONE);
        kuaishouTuangouLayout.setVisibility(kuaishouTuangouLoggedIn ? View.VISIBLE : View.GONE);
        weixinLayout.setVisibility(weixinLoggedIn ? View.VISIBLE : View.GONE);
        xiaohongshuLayout.setVisibility(xiaohongshuLoggedIn ? View.VISIBLE : View.GONE);
        xiaohongshuTuangouLayout.setVisibility(xiaohongshuTuangouLoggedIn ? View.VISIBLE : View.GONE);

        // The hint is the opposite of this flag: when all seven flags are false the hint shows,
        // and a single true flag hides it.
        boolean anyPlatformLoggedIn = douyinLoggedIn || douyinTuangouLoggedIn ||
                                      kuaishouLoggedIn || kuaishouTuangouLoggedIn || weixinLoggedIn ||
                                      xiaohongshuLoggedIn || xiaohongshuTuangouLoggedIn;
        
        if (!anyPlatformLoggedIn) {
            emptyPlatformHint.setVisibility(View.VISIBLE);
        } else {
            emptyPlatformHint.setVisibility(View.GONE);
        }
    }

    /**
     * 退出登录操作：根据平台类型创建 LogoutHelper，显示退出中的提示，
     * 加载对应平台的页面，并在后台线程中定时检查状态
     */
    public final void logout(String platformKey) {
        // Stays null for a key not matched below, and in that case logout returns without doing
        // anything.
        LogoutHelper logoutHelper = null;
        LogoutCallback logoutCallback = new LogoutCallback(this);

        switch (platformKey) {
            case "douyin":
                // Each key passes its own integer as the last constructor argument; the display
                // name comes from PlatformConfig for the same key.
                logoutHelper = new LogoutHelper(this, platformKey, PlatformConfig.getPlatformName(platformKey), logoutCallback, 1);
                break;
            case "douyintuangou":
                logoutHelper = new LogoutHelper(this, platformKey, PlatformConfig.getPlatformName(platformKey), logoutCallback, 0);
                break;
            case "kuaishou":
                logoutHelper = new LogoutHelper(this, platformKey, PlatformConfig.getPlatformName(platformKey), logoutCallback, 3);
                break;
            case "kuaishoutuangou":
                logoutHelper = new LogoutHelper(this, platformKey, PlatformConfig.getPlatformName(platformKey), logoutCallback, 2);
                break;
            case "weixin":
                logoutHelper = new LogoutHelper(this, platformKey, PlatformConfig.getPlatformName(platformKey), logoutCallback, 4);
                break;
            case "xiaohongshu":
                logoutHelper = new LogoutHelper(this, platformKey, PlatformConfig.getPlatformName(platformKey), logoutCallback, 6);
                break;
            case "xiaohongshutuangou":
                logoutHelper = new LogoutHelper(this, platformKey, PlatformConfig.getPlatformName(platformKey), logoutCallback, 5);
                break;
        }
        if (logoutHelper != null) {
            // 各平台类型对应的页面地址
            String logoutUrl;
            // Types 0 to 5 each select one page address; any other value takes the default branch.
            switch (logoutHelper.platformType) {
                case 0:
                    logoutUrl = "https://www.douyin.com/user/self?from_tab_name=main&is_from_mobile_home=1&showTab=post";
                    break;
                case 1:
                    logoutUrl = "https://buyin.jinritemai.com/dashboard/live/control";
                    break;
                case 2:
                    logoutUrl = "https://lbs.kwailocallife.com/sandslash/live/liveHepler";
                    break;
                case 3:
                    logoutUrl = "https://zs.kwaixiaodian.com/page/helper";
                    break;
                case 4:
                    logoutUrl = "https://channels.weixin.qq.com/platform";
                    break;
                case 5:
                    logoutUrl = "https://redlive.xiaohongshu.com/live_center_control";
                    break;
                default:
                    logoutUrl = "https://ark.xiaohongshu.com/app-system/home";
                    break;
            }
            AlertDialog dialog = logoutHelper.dialog;
            View contentView = logoutHelper.contentView;
            // A helper without a dialog gets a new one holding contentView, titled with its
            // display name followed by the in-progress text. A helper that already has a dialog
            // only shows the progress bar inside contentView again.
            if (dialog == null) {
                DialogBuilder builder = new DialogBuilder(logoutHelper.context);
                String title = StringJoiner.join(new StringBuilder(), logoutHelper.displayName, "退出登录中");
                ((DialogParams) builder.data).title = title;
                builder.setCustomView(contentView);
                (logoutHelper.dialog = builder.createDialog()).setCanceledOnTouchOutside(false);
                logoutHelper.dialog.setCancelable(false);
                logoutHelper.dialog.show();
            } else {
                ((ProgressBar) contentView.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
            }
            StringJoiner.logWithValue("Loading logout url: ", logoutUrl, "LogoutHelper");
            // The page load starts before the first state check is posted.
            logoutHelper.webView.loadUrl(logoutUrl);
            // The thread and the handler are created when either one is missing and reused
            // otherwise; both must exist before the post below.
            if (logoutHelper.stateCheckThread == null || logoutHelper.stateCheckHandler == null) {
                (logoutHelper.stateCheckThread = new HandlerThread("StateCheckThread")).start();
                logoutHelper.stateCheckHandler = new Handler(logoutHelper.stateCheckThread.getLooper());
            }
            // The first TaskRunnable(14, logoutHelper) runs on the state-check thread no sooner
            // than 1000 ms after it is posted.
            logoutHelper.stateCheckHandler.postDelayed(new TaskRunnable(14, logoutHelper), 1000L);
            // startTime is stamped right after scheduling, in milliseconds since the epoch, and
            // marks the start of this logout attempt.
            logoutHelper.startTime = System.currentTimeMillis();
        }
    }


}
