/*
 * Each instance runs one job chosen by kind when it was built. The jobs share no state with each
 * other, only the static dialog in AppUtils, the application context in HttpUtils and the log
 * files behind Logger. The switch has explicit branches for 0, 1 and 4, so kinds 2, 3 and any
 * unlisted value all reach the default branch and flush the log.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;

import com.garrato.af_pub.activity.LoginActivity;

import java.io.IOException;

import app.core3.AppUtils;
import app.core3.HttpUtils;
import app.core3.LogFile;
import app.core3.Logger;

/**
 * kind 0: closes the shared "generating" dialog (main thread); 1: opens the login page after the
 * server refused the token (main thread); 2 and 3: write the buffered log (on demand and every
 * 5 s); 4: deletes log files older than seven days.
 */
public final class LogCleanupTask implements Runnable {
    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000. The L suffix makes the
     * product a long from the first factor.
     */
    private static final long LOG_KEEP_MS = 7L * 24 * 60 * 60 * 1000;

    public final int kind;

    public LogCleanupTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                Dialog dialog = AppUtils.dialog;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                return;
            }
            case 1: {
                Intent intent = new Intent(HttpUtils.appContext, LoginActivity.class);
                // Starting an activity from an application context needs NEW_TASK. CLEAR_TASK
                // drops the old back stack, so back cannot return to screens that relied on the
                // refused token.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                HttpUtils.appContext.startActivity(intent);
                return;
            }
            case 4: {
                // Anything last modified before this cutoff is removed. A file touched eight days
                // ago falls below it and is deleted; one touched six days ago is kept.
                long oldest = System.currentTimeMillis() - LOG_KEEP_MS;
                for (Object entry : Logger.listLogFiles()) {
                    LogFile logFile = (LogFile) entry;
                    // The && short-circuits, so delete is attempted only on old files. A failed
                    // delete is logged and the loop goes on with the next file.
                    if (logFile.lastModified < oldest && !logFile.file.delete()) {
                        Logger.warn("LogCleanupTask", "Could not delete " + logFile.file);
                    }
                }
                return;
            }
            default: {
                try {
                    Logger.flush();
                } catch (IOException e) {
                    Logger.errorWithException("LogCleanupTask", "Writing the log failed", e);
                }
            }
        }
    }
}
