/*
 * Uncaught-exception handler that writes the stack trace through Logger, then holds Logger.lock
 * while it flushes buffered log output and shuts down Logger's writer and scheduler executors
 * before it kills the process. The suppressed flag makes the teardown run at most once, and the
 * flush and shutdowns are skipped when file logging is off.
 */
package app.core3;

import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static CrashHandler instance;

    @Override
    public final void uncaughtException(Thread th, Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        printWriter.println("Crash in thread: " + Thread.currentThread().getName());
        throwable.printStackTrace(printWriter);
        Logger.error("CrashHandler", stringWriter.toString());
        Object lock = Logger.lock;
        // Holding Logger.lock keeps the flush and shutdown from interleaving with other code that
        // synchronizes on it; suppressed is set even when file logging is off.
        synchronized (lock) {
            if (!Logger.suppressed) {
                if (Logger.fileEnabled) {
                    try {
                        // A flush failure is only logged, so the executors are still shut down and
                        // the process still exits.
                        Logger.flush();
                    } catch (IOException flushError) {
                        Log.e("Logger", "Error flushing buffer during release", flushError);
                    }
                    ThreadPoolExecutor threadPoolExecutor = Logger.writerExecutor;
                    if (threadPoolExecutor != null) {
                        threadPoolExecutor.shutdown();
                        try {
                            // Each executor gets up to 5 seconds to finish queued work, so
                            // teardown can delay exit by up to 10 seconds before pending tasks are
                            // cancelled with shutdownNow.
                            if (!threadPoolExecutor.awaitTermination(5L, TimeUnit.SECONDS)) {
                                threadPoolExecutor.shutdownNow();
                            }
                        } catch (InterruptedException interrupted) {
                            Logger.writerExecutor.shutdownNow();
                        }
                    }
                    ExecutorService executorService = Logger.scheduler;
                    if (executorService != null) {
                        executorService.shutdown();
                        try {
                            if (!executorService.awaitTermination(5L, TimeUnit.SECONDS)) {
                                executorService.shutdownNow();
                            }
                        } catch (InterruptedException interrupted) {
                            Logger.scheduler.shutdownNow();
                        }
                    }
                }
                Logger.suppressed = true;
            }
        }
        // Killing the process after the log is flushed ends the app instead of returning to the
        // crashed thread; System.exit(1) follows as a second exit path.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }
}
