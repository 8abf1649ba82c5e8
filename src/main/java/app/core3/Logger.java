/*
 * Writes each message to logcat and, unless file logging is suppressed, disabled or the level is
 * VERBOSE, appends a timestamped line to a shared in-memory buffer. Once the buffer reaches 512
 * characters, a LogCleanupTask is queued on the single writer thread. flush drains the buffer into
 * a file named by the current hour under the app's external "app_logs" directory. When that file
 * reaches 10 MB, flush starts a new file with a millisecond suffix. bufferLock guards the buffer,
 * fileLock guards the current file and its cached size, and appContext must be set before flush or
 * listLogFiles.
 */
package app.core3;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.ui.LogCleanupTask;

public abstract class Logger {

    // 常量
    // 最大缓冲区大小（字符）
    private static final int MAX_BUFFER_SIZE = 512;
    // 最大单文件大小(10MB)
    private static final long MAX_FILE_SIZE = 10 * 1024 * 1024;

    // 文件日期格式
    public static final SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH", java.util.Locale.getDefault());
    // 单条日志时间格式
    public static final SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", java.util.Locale.getDefault());

    // 核心组件
    // 单线程执行器，确保所有文件操作串行化
    public static final ThreadPoolExecutor writerExecutor = new ThreadPoolExecutor(
            1, 1, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new NamedThreadFactory());

    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    // 配置
    public static boolean consoleEnabled = true;
    /**
     * Turning this off stops file output only; logcat output is governed separately by
     * consoleEnabled.
     */
    public static boolean fileEnabled = true;

    // 状态
    // 存储日志上下文
    public static Context appContext;

    // 线程安全写入缓冲区
    public static final StringBuilder buffer = new StringBuilder(MAX_BUFFER_SIZE);

    // 缓冲区锁
    public static final Object bufferLock = new Object();

    // 当前日志文件引用
    public static volatile File logFile;

    // 当前文件大小缓存
    public static volatile long currentFileSize = 0;

    /**
     * Held for the whole file choice, rotation and write, so logFile and currentFileSize always
     * change together.
     */
    public static final Object fileLock = new Object();

    // 是否忽略所有file日志
    public static volatile boolean suppressed = false;
    public static final Object lock = new Object();

    public static void debug(String tag, String message) {
        log("DEBUG", tag, message, null);
    }

    public static void error(String tag, String message) {
        log("ERROR", tag, message, null);
    }

    public static void errorWithException(String tag, String message, Exception exception) {
        log("ERROR", tag, message, exception);
    }

    /**
     * The buffer is swapped out under bufferLock and written outside it, so callers of log are not
     * blocked on disk I/O. If the log directory is unavailable, the drained content is dropped.
     */
    public static void flush() throws IOException {
        // 仅在有新内容时执行文件操作
        String contentToWrite;
        synchronized (bufferLock) {
            if (buffer.length() == 0) {
                return;
            }
            contentToWrite = buffer.toString();
            buffer.setLength(0);
        }

        // 生成文件名
        String currentFileName = fileDateFormat.format(new Date()) + ".log";
        // 获取日志目录
        File logDir = appContext.getExternalFilesDir("app_logs");
        // A null or missing directory both mean nothing is written for this flush.
        if (logDir == null || !logDir.exists()) {
            Log.e("Logger", "ExternalFilesDir not available.");
            logDir = null;
        }
        if (logDir == null) {
            // 目录不存在，则不操作
            return;
        }
        // 计算目标文件路径
        File targetFile = new File(logDir, currentFileName);

        synchronized (fileLock) {
            // 更换文件（同一小时内的轮转文件也继续使用）
            String baseName = currentFileName.replace(".log", "");
            // The base is the hour stamp without ".log". A rotated file such as base_<millis>.log
            // still starts with the base, so it stays in use for the rest of that hour. A new hour
            // switches to the plain hourly file and resumes from its existing length.
            if (logFile == null || !logFile.getName().startsWith(baseName)) {
                logFile = targetFile;
                currentFileSize = logFile.exists() ? logFile.length() : 0;
                Log.d("Logger", "Target log file: " + currentFileName);
            }

            // 如果当前文件大小达到最大，创建一个新文件（使用时间戳区分）
            if (currentFileSize >= MAX_FILE_SIZE) {
                String timestamp = String.valueOf(System.currentTimeMillis());
                String rotatedFileName = currentFileName.replace(".log", "_" + timestamp + ".log");
                logFile = new File(logDir, rotatedFileName);
                currentFileSize = 0;
                Log.d("Logger", "File size exceeded, created new file: " + rotatedFileName);
            }

            // 写入新内容
            try (FileWriter writer = new FileWriter(logFile, true)) {
                writer.write(contentToWrite);
                // getBytes and FileWriter both use the platform default charset, so the cached
                // size tracks the bytes actually appended.
                currentFileSize += contentToWrite.getBytes().length;
            }

        }
    }

    /**
     * Includes rotated files, because only the ".log" suffix is checked. The list is sorted newest
     * first, and it is empty when the directory is unavailable or holds no log files.
     */
    public static ArrayList listLogFiles() {
        ArrayList result = new ArrayList<>();

        File logDir = appContext.getExternalFilesDir("app_logs");
        if (logDir == null || !logDir.exists()) {
            Log.e("Logger", "ExternalFilesDir not available.");
            logDir = null;
        }
        if (logDir == null) {
            return result;
        }
        File[] files = logDir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".log")) {
                    LogFile logFile = new LogFile();
                    logFile.file = file;
                    logFile.lastModified = file.lastModified();
                    result.add(logFile);
                }
            }
            Collections.sort(result);
        }

        return result;
    }

    public static void verbose(String tag, String message) {
        log("VERBOSE", tag, message, null);
    }

    public static void warn(String tag, String message) {
        log("WARN", tag, message, null);
    }

    /**
     * A level string outside the five switch cases prints nothing to logcat. With console output
     * off, only ERROR still reaches logcat. exception may be null, and the Log methods accept a
     * null throwable.
     */
    public static void log(String level, String tag, String message, Exception exception) {
        // 控制台输出
        if (consoleEnabled) {
            switch (level) {
                case "ERROR":
                    Log.e(tag, message, exception);
                    break;
                case "WARN":
                    Log.w(tag, message, exception);
                    break;
                case "INFO":
                    Log.i(tag, message, exception);
                    break;
                case "DEBUG":
                    Log.d(tag, message, exception);
                    break;
                case "VERBOSE":
                    Log.v(tag, message, exception);
                    break;
            }
        } else if ("ERROR".equals(level)) {
            Log.e(tag, message, exception);
        }

        // 忽略文件日志
        if (suppressed) {
            return;
        }

        // 不启用文件日志
        if (!fileEnabled || "VERBOSE".equals(level)) {
            return;
        }

        // 格式化日志
        String timestamp = logTimeFormat.format(new Date());
        // With an exception, the stack trace follows the message on its own lines; otherwise
        // nothing is added.
        String stackTrace = (exception != null) ? "\n" + Log.getStackTraceString(exception) : "";
        String formattedLog = timestamp + " " + level + "/" + tag + ": " + message + stackTrace + "\n";

        // 同步写入缓冲区
        synchronized (bufferLock) {
            buffer.append(formattedLog);
            // 缓冲区超过最大尺寸则触发刷盘
            if (buffer.length() >= MAX_BUFFER_SIZE) {
                writerExecutor.execute(new LogCleanupTask(2));
            }
        }
    }
}
