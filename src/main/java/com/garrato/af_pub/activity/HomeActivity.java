/*
 * Hosts the home screen: a TabLayout bound to a ViewPager2 with two pages, plan management and
 * session review, with swiping disabled. onCreate builds the views once. onStart runs on every
 * return to the screen. It sends the user to LoginActivity when no token is stored; otherwise it
 * starts an update check and an account word query, shows the tutorial prompt while the tutorial
 * is unread, and shows a low-memory warning once per process. Update check results are handled in
 * handleUpdateCheckResult, which posts any update prompt to the UI thread.
 */
package com.garrato.af_pub.activity;

import app.core3.AppUtils;
import app.core3.HttpUtils;
import app.core3.Logger;

import app.callback.ActivityCallback;
import app.callback.EdgeToEdgeApi31;

import androidx.core.view.ViewCompat;


import app.click.ClickCallback;

import okhttp3.Request;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.emoji2.text.k_2;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.garrato.af_pub.fragment.HomeFragmentPlan;
import com.garrato.af_pub.fragment.HomeFragmentReview;

import app.listener.ClickListener;

import com.google.android.material.tabs.TabLayoutMediator;

import app.playback.BaseActivity;

import app.ui.ActivityInsetsHandler;
import app.ui.HomePagerAdapter;

import java.util.Arrays;
import java.util.List;

public class HomeActivity extends BaseActivity {

    public TabLayout tabLayout;
    public ViewPager2 viewPager;

    /**
     * Static, so the memory check runs at most once per process even though onStart runs on every
     * return to this screen.
     */
    public static boolean updateChecked = false;

    /**
     * The two fragment instances are created once when the class loads and are shared by every
     * HomeActivity; tabTitles holds the titles in the same order.
     */
    public static final List<Fragment>
            fragments = Arrays.asList(new HomeFragmentPlan(), new HomeFragmentReview());

    public static final List<String> tabTitles = Arrays.asList("方案管理", "直播场次回顾");

    /**
     * Handles the parsed update-check response. The object must carry needUpdate, and when that is
     * true also downloadUrl and updateMessage, because each get result is dereferenced directly.
     */
    public static void handleUpdateCheckResult(HomeActivity activity, JsonObject result) {
        if (result == null) {
            Logger.error("HomeActivity", "更新数据为空");
        } else if (!result.get("needUpdate").getAsBoolean()) {
            Logger.debug("HomeActivity", "当前已是最新版本");
        } else {
            String downloadUrl = result.get("downloadUrl").getAsString();
            String updateMessage = result.get("updateMessage").getAsString();
            // 切换到主线程处理更新信息
            activity.runOnUiThread(new k_2(activity, updateMessage, downloadUrl, 1));
        }
    }

    @Override
    public final void onBackPressed() {
        // Back from the second tab returns to the first instead of leaving; from the first tab it
        // falls through to the default behavior.
        if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0); // 返回第一页
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Edge-to-edge display is enabled before super.onCreate and setContentView, with a
        // separate helper from API 31 (S) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            new EdgeToEdgeApi31(this).enable();
        } else {
            new ActivityCallback(this, 0).enable();
        }

        super.onCreate(savedInstanceState);
        setContentView(2131427368);

        // 不是任务根且从 Launcher 重复启动时直接结束
        if (!isTaskRoot() &&
                getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) &&
                Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            // Finishing inside onCreate makes the system skip onStart and go to onDestroy, so the
            // view fields left unset below are never used.
            finish();
            return;
        }

        // 状态栏入侵
        View execute_plan = findViewById(2131231143);
        ViewCompat.setOnApplyWindowInsetsListener(execute_plan, new ActivityInsetsHandler(5));

        // 获取控件
        tabLayout = findViewById(2131231395);
        viewPager = findViewById(2131231627);
        View imgQQ = findViewById(2131231343);

        imgQQ.setOnClickListener(new ClickCallback(8, this));
        // 设置适配器
        HomePagerAdapter adapter = new HomePagerAdapter(this);
        viewPager.setAdapter(adapter);

        // With swiping off, page changes come only from tab taps and from onBackPressed.
        viewPager.setUserInputEnabled(false); // 禁止手势滑动 Tab

        // 设置 TabLayout
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, new ActivityInsetsHandler(6));
        // attach links tab selection to page position; the third constructor argument configures
        // each tab as it is created.
        mediator.attach();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // With no stored token, the login screen replaces the whole task, which clears this
        // activity from the back stack, and no requests are sent.
        if (AppUtils.getToken(this).isEmpty()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        // 获取当前APK版本名称
        String currentVersionName = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The version name is only logged; the update request sends the numeric code.
            currentVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            currentVersionName = "0.0.0"; // 如果获取不到版本信息，赋予默认值
        }

        // 获取当前APK版本号
        int currentVersionCode = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The integer code goes into the currentVersion query parameter, and 0 is sent if the
            // package cannot be found.
            currentVersionCode = pInfo.versionCode; // 获取应用版本号
        } catch (PackageManager.NameNotFoundException e) {
            currentVersionCode = 0; // 如果获取不到版本号，使用 0 作为默认值
        }
        Logger.debug("HomeActivity", "手机上当前软件版本名称：" + currentVersionName + "，版本code：" + currentVersionCode);

        // 构造请求参数
        String requestPath = "/api/app/check-update?currentVersion="+currentVersionCode ;

        Logger.debug("HomeActivity", "请求接口：" + requestPath);

        // 创建回调处理版本检查结果
        ActivityCallback callback = new ActivityCallback(this, 1);

        // 发送GET请求
        if (HttpUtils.client == null) {
            // Without an initialized client, the callback receives failure code -3 directly and no
            // update request is made.
            Logger.error("HttpUtils", "HttpUtils 未初始化");
            callback.onFailure(-3, "HttpUtils 未初始化");
        } else {
            Request.Builder builder = new Request.Builder();
            builder.url("https://app-server.example/prod-api" + requestPath);
            builder.method("GET", null);
            HttpUtils.enqueue(builder.build(), callback);
        }

        // 获取账户字数
        HttpUtils.postJson("/api/accounts/words", "", new ActivityCallback(this, 2));

        // App初次打开时提示新手入门指引
        boolean IfWatchedTutorial= getSharedPreferences("common_settings", MODE_PRIVATE).getBoolean("if_watched_tutorial", false);

        // The prompt appears on every start while if_watched_tutorial is false; this class only
        // reads the flag and never sets it.
        if(!IfWatchedTutorial){
            AppUtils.showConfirmDialog(this,
                    "新手指引",
                    "如果您是首次使用本软件，或者对操作流程不太熟悉，建议您先仔细阅读使用教程。",
                    "查看教程",
                    "",
                    new ClickListener(10, this), null);
        }
        // Runs only while AppUtils.enabled is false. updateChecked is set before the check, so the
        // dialog cannot reappear in the same process.
        if(!AppUtils.enabled && !updateChecked){
            updateChecked = true; // 标记已经检查过硬件条件
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            // 转换为MB
            long totalMemoryInMB = memoryInfo.totalMem / (1024 * 1024);

            // 检查是否小于等于6G
            if (totalMemoryInMB <= 6 * 1024) {
                // totalMem is in bytes, so dividing by 1,048,576 gives whole megabytes and the
                // limit is 6 × 1024 = 6144 MB. A device reporting 5,800 MB gets the warning; one
                // reporting 7,600 MB does not.
                Logger.debug("DeviceHelper", String.format("System Memory: %d", totalMemoryInMB));
                AppUtils.showConfirmDialog(this,
                        "手机配置过低",
                    "您的手机配置过低，可能无法流畅运行程序。"
                            + "建议您更换8核处理器，内存不少于8G的设备。",
                        "我知道了",
                        "",null,null);
            }
        }
    }

}
