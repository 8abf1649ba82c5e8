/*
 * Uploads the app's log files when the settings view is clicked twice within 300 ms. The second
 * click gathers log files from Logger and writes a device-information text file into the cache
 * directory. It zips both into logs.zip and sends the archive with HttpUtils to the log upload
 * endpoint, with a CallbackDispatcher handling the response. lastClickTime is the only state: it
 * holds the first click's time and is reset after an upload attempt, so a third click starts a new
 * pair.
 */
package app.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.garrato.af_pub.activity.SettingsActivity;

import app.core2.CallbackDispatcher;
import app.core3.HttpUtils;
import app.core3.LogFile;
import app.core3.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LogUploadListener implements View.OnClickListener {
    public final SettingsActivity activity;
    /**
     * Zero means no pending first click, because now minus zero is far above 300.
     */
    public long lastClickTime;

    public LogUploadListener(SettingsActivity activity) {
        this.activity = activity;
        this.lastClickTime = 0;
    }

    @Override
    public final void onClick(View view) {
        long now = System.currentTimeMillis();
        // A double click within 300 ms uploads the logs
        if (now - lastClickTime < 300) {
            SettingsActivity activity = this.activity;
            // Stays null when there are no logs or zipping fails, which leads to the not-found
            // toast below.
            File zipFile = null;
            ArrayList<LogFile> logFiles = Logger.listLogFiles();
            if (logFiles.isEmpty()) {
                Log.e("Logger", "No Log file found.");
            } else {
                ArrayList<File> filesToZip = new ArrayList<>();
                long totalSize = 0;
                int count = 0;
                Iterator<LogFile> it = logFiles.iterator();
                // Takes files in listLogFiles order and stops once 24 files are taken or their
                // sizes reach 20 MiB. The file that crosses the size limit is still included: 19
                // MiB then a 3 MiB file puts 22 MiB in the zip.
                while (it.hasNext()) {
                    LogFile logFile = (LogFile) it.next();
                    filesToZip.add(logFile.file);
                    totalSize += logFile.file.length();
                    count++;
                    if (count >= 24 || totalSize >= 1024 * 1024 * 20) {
                        break;
                    }
                }

                Context context = Logger.appContext;
                // Opened with append false below, so each run replaces the previous report.
                File deviceInfoFile = new File(context.getCacheDir(), "device_info.txt");
                StringBuilder builder = new StringBuilder("App Name: ");
                File deviceInfo;
                try {
                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                    builder.append(packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), 0)))
                            .append("\nPackage Name: ").append(context.getPackageName())
                            .append("\nVersion Name: ").append(packageInfo.versionName)
                            .append("\nVersion Code: ");
                    int sdk = Build.VERSION.SDK_INT;
                    // getLongVersionCode exists only from API 28; older devices use the int
                    // versionCode field.
                    builder.append(sdk >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode)
                            .append("\n\nAndroid Version: ").append(Build.VERSION.RELEASE)
                            .append("\nAPI Level: ").append(sdk)
                            .append("\nBrand: ").append(Build.BRAND)
                            .append("\nModel: ").append(Build.MODEL)
                            .append("\nDevice: ").append(Build.DEVICE)
                            .append("\nProduct: ").append(Build.PRODUCT)
                            .append("\nHardware: ").append(Build.HARDWARE)
                            .append("\n\nTotal RAM: ");
                    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memoryInfo);
                    // Integer division by 1 GiB truncates, so 3.8 GiB of RAM reports as 3 GB.
                    builder.append(memoryInfo.totalMem / 1073741824L).append(" GB\nTotal Storage: ");
                    StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
                    long blockSize = statFs.getBlockSizeLong();
                    long blockCount = statFs.getBlockCountLong();
                    long availableBlocks = statFs.getAvailableBlocksLong();
                    // Total storage counts all blocks of the data partition and available storage
                    // only the blocks free to the app, both truncated to whole GiB.
                    builder.append(blockCount * blockSize / 1073741824L)
                            .append(" GB\nAvailable Storage: ")
                            .append(blockSize * availableBlocks / 1073741824L)
                            .append(" GB\nAndroid ID: ")
                            .append(Settings.Secure.getString(context.getContentResolver(), "android_id"))
                            .append("\n");
                    deviceInfo = deviceInfoFile;
                    try (Writer writer = new FileWriter(deviceInfoFile, false)) {
                        writer.write(builder.toString());
                        writer.flush();
                    }
                } catch (Exception e) {
                    // Any failure while gathering or writing drops the device report, but the logs
                    // are still zipped.
                    Logger.log("DEBUG", "DeviceHelper", "Writing Device info to file failed:", e);
                    deviceInfo = null;
                }
                if (deviceInfo != null && deviceInfo.exists()) {
                    filesToZip.add(deviceInfo);
                }

                // Overwrites any earlier logs.zip in the cache.
                zipFile = new File(Logger.appContext.getCacheDir(), "logs.zip");
                try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
                    byte[] buffer = new byte[4096];
                    for (File fileToWrite : filesToZip) {
                        // Skips files deleted since they were listed instead of failing the whole
                        // archive.
                        if (fileToWrite == null || !fileToWrite.exists()) {
                            continue;
                        }
                        try (FileInputStream in = new FileInputStream(fileToWrite)) {
                            // Each file is copied in 4 KiB chunks into its own entry named after
                            // the file.
                            out.putNextEntry(new ZipEntry(fileToWrite.getName()));
                            int n;
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                            out.closeEntry();
                        }
                    }
                } catch (IOException e) {
                    // An IO error abandons the archive and clears zipFile, so a partial zip is
                    // never uploaded.
                    Logger.errorWithException("Utils", "Error zipping files.", e);
                    zipFile = null;
                }
            }

            if (zipFile == null) {
                Toast.makeText(activity, "找不到日志文件！", 0).show();
            } else {
                // The dispatcher receives code 15 and the activity to handle the upload response.
                HttpUtils.uploadFile("/api/upload/log", zipFile, new CallbackDispatcher(15, activity));
            }
            // Reset so the next click starts a new pair instead of pairing with this one.
            this.lastClickTime = 0;
        } else {
            // First click of a pair: remember its time.
            this.lastClickTime = now;
        }
    }
}
