/*
 * Sets up process-wide services when the application starts: a crash handler, a shared HTTP
 * client, the logger with its scheduled cleanup tasks, and the web view engine. onCreate fixes the
 * order. The console flag is read from resources before the logger copies it, and the web view
 * step runs after the logger is configured. WebViewInitializer chooses between forcing the system
 * web view, keeping an already loadable core, or installing one from the app's assets. It then
 * initialises the web view environment in every case.
 */
package com.garrato.af_pub;

import okhttp3.OkHttpClient;

import app.net.RetryInterceptor;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.ui.LogCleanupTask;

import app.core3.AppUtils;
import app.core3.CrashHandler;
import app.core3.HttpUtils;
import app.core3.Logger;

import webview.X5InitCallback;

public class MyApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        // Must be set before Logger.consoleEnabled is copied from it below.
        AppUtils.enabled = getResources().getBoolean(2130968578);
        // The null check keeps an already created handler instead of replacing it.
        if (CrashHandler.instance == null) {
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.instance = new CrashHandler());
        }
        configureAndInitializeServices();
        WebViewInitializer.initialize(this);
    }

    private void configureAndInitializeServices() {
        Context AppContext = getApplicationContext();

        HttpUtils.appContext = AppContext;
        RetryInterceptor retryInterceptor = new RetryInterceptor(3);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(retryInterceptor);
        TimeUnit sec = TimeUnit.SECONDS;
        // Connect, read and write each time out after 60 seconds.
        builder.connectTimeout(60L, sec);
        builder.readTimeout(60L, sec);
        builder.writeTimeout(60L, sec);
        HttpUtils.client = builder.build();

        Logger.appContext = getApplicationContext();
        Logger.consoleEnabled = AppUtils.enabled;
        Logger.fileEnabled = true;
        // Lets the writer pool's idle core threads end instead of staying alive for the life of
        // the process.
        Logger.writerExecutor.allowCoreThreadTimeOut(true);
        Logger.buffer.append("\n\n\n");
        Logger.log("INFO", "Logger", "Initializing Logger.", null);
        // Always true here, since fileEnabled is set just above.
        if (Logger.fileEnabled) {
            ScheduledExecutorService service = Logger.scheduler;
            // The first task runs every 5 seconds after a 5 second delay. The second starts after
            // one hour and then repeats every 24 hours. Each delay is measured from the end of the
            // previous run.
            service.scheduleWithFixedDelay(new LogCleanupTask(3), 5L, 5L, sec);
            service.scheduleWithFixedDelay(new LogCleanupTask(4), 1L, 24L, TimeUnit.HOURS);
        }
    }
}

class WebViewInitializer {
    private static final String TAG = "WebViewInitializer";

    private WebViewInitializer() {
    }

    public static void initialize(Application app) {
        // API level 34. On these devices the system web view is forced and no core is installed.
        int Android14 = Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
        if (Build.VERSION.SDK_INT >= Android14) {
            Logger.warn(TAG, "Force using system webview on android 14+ device.");
            QbSdk.forceSysWebView();
        } else if (QbSdk.canLoadX5(app)) {
            Logger.debug(TAG, "Core already installed.");
        } else {
            // The first entry is the device's preferred ABI. Any x86 variant skips the core
            // install.
            String currentCpuAbi = Build.SUPPORTED_ABIS[0];
            if (currentCpuAbi.contains("x86")) {
                Logger.debug(TAG, "X86 environment does not support the customized core.");
            } else {
                Logger.debug(TAG, "Need new installation.");
                HashMap<String, Object> map = new HashMap<>();
                map.put("use_speedy_classloader", true);
                map.put("use_dexloader_service", true);
                QbSdk.initTbsSettings(map);
                QbSdk.setDownloadWithoutWifi(false);
                // The same number names the asset, the copied file and the core version passed to
                // installLocalTbsCore.
                File file = new File(app.getFilesDir(), "44286.apk");
                // The core package is copied out of the assets only once
                boolean ready = true;
                // An existing file is reused as is. A failed copy sets ready to false, so the
                // install step is skipped.
                if (!file.exists()) {
                    try (InputStream inputStream = app.getAssets().open("44286.apk")) {
                        try (FileOutputStream outputStream = new FileOutputStream(file)) {
                            byte[] buffer = new byte[4096];
                            int bytesRead;
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, bytesRead);
                            }
                        }
                    } catch (Exception e) {
                        Logger.errorWithException(TAG, "Copy installation file failed.", e);
                        ready = false;
                    }
                }
                if (ready) {
                    Logger.debug(TAG, "Installing core...");
                    QbSdk.installLocalTbsCore(app, 44286, file.getAbsolutePath());
                }
            }
        }
        // Runs on every branch, including the forced system web view and a failed copy.
        Logger.debug(TAG, "Initializing environment...");
        QbSdk.initX5Environment(app, new X5InitCallback());
    }
}
