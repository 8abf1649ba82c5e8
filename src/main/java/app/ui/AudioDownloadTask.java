/*
 * Runs one of two jobs chosen by the constructor: generating a list of missing script audios one
 * by one, or showing a confirm dialog for a plan action. Generation walks the given indices,
 * downloads each text's audio into the directory at the same index, and stops at the first result
 * with an empty path. If that happens it dismisses the progress dialog and posts an ActionRunnable
 * with code 17. If every download succeeds, it posts a DeleteVoiceTask that plays the results. The
 * two jobs share the same loosely typed fields, and the meaning of each field depends on kind.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import app.audio.rewrite.AudioResult;
import app.core.DialogBuilder;
import app.core3.AppUtils;
import app.core3.Logger;
import app.task.ActionRunnable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public final class AudioDownloadTask implements Runnable {
    /**
     * 0 for audio generation, 1 for the confirm dialog; run() treats any value other than 0 as the
     * dialog job.
     */
    public final int kind;
    public final Activity activity;
    /**
     * An ArrayList of Integer text positions for kind 0; the dialog title String for kind 1.
     */
    public final Serializable indices;
    /**
     * A String[] of script texts for kind 0; the dialog message for kind 1.
     */
    public final Serializable texts;
    /**
     * A File[] of audio directories for kind 0, indexed by the same positions as texts; a Handler
     * for kind 1.
     */
    public final Object files;
    /**
     * A DialogBuilder for kind 0, handed on to playback; a PlanActionHandler for kind 1.
     */
    public final Object dialogBuilder;
    /**
     * For kind 0, stored into BaseAudioScriptsActivity.generatedIndex after success; for kind 1,
     * the request index passed to SaveActionCallback.
     */
    public final int index;

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                BaseAudioScriptsActivity scriptsActivity = (BaseAudioScriptsActivity) this.activity;
                Iterator iterator = ((ArrayList) this.indices).iterator();
                AudioResult downloadResult;
                // Generates each missing audio; stops at the first result with an empty path.
                do {
                    boolean hasNext = iterator.hasNext();
                    File[] audioDirs = (File[]) this.files;
                    // Reaching the end of the indices means no download returned an empty path.
                    // With an empty list this branch runs at once, and playback is posted without
                    // any download.
                    if (!hasNext) {
                        DialogBuilder builder = (DialogBuilder) this.dialogBuilder;
                        int generatedIndex = this.index;
                        scriptsActivity.runOnUiThread(new DeleteVoiceTask(scriptsActivity, audioDirs, builder, generatedIndex));
                        return;
                    }

                    Integer position = (Integer) iterator.next();
                    int textIndex = position;
                    String[] scriptTexts = (String[]) this.texts;
                    Logger.debug("BaseAudioScriptsActivity", "[downloadMissingAudios] 要生成的话术：" + scriptTexts[textIndex]);
                    Logger.debug("BaseAudioScriptsActivity", "[downloadMissingAudios] 话术音频目录：" + audioDirs[position]);
                    String scriptText = scriptTexts[position];
                    // The loop condition reads the path of this result. The last result kept is
                    // either the failing one or, on success, never used.
                    downloadResult = scriptsActivity.audioGenerator.downloadAudio(audioDirs[position], true, scriptText);
                } while (!TextUtils.isEmpty(downloadResult.path));

                // Only the failure exit dismisses the progress dialog here. On success
                // DeleteVoiceTask dismisses it after playback starts.
                scriptsActivity.progressDialog.dismiss();
                scriptsActivity.runOnUiThread(new ActionRunnable(scriptsActivity, 17, downloadResult));
                return;
            // Kind 1: the confirm button runs SaveActionCallback with the request index. Cancel
            // runs FlagTask with 0.
            default:
                Handler handler = (Handler) this.files;
                PlanActionHandler actionHandler = (PlanActionHandler) this.dialogBuilder;
                int requestIndex = this.index;
                Activity hostActivity = this.activity;
                String title = (String) this.indices;
                String message = (String) this.texts;
                SaveActionCallback confirmCallback = new SaveActionCallback(requestIndex, hostActivity, handler, actionHandler);
                FlagTask cancelCallback = new FlagTask(actionHandler, 0);
                AppUtils.showConfirmDialog(hostActivity, title, message, "仍然继续", "取消", confirmCallback, cancelCallback);
        }
    }

    /**
     * Kind 0 constructor: every list is read by position, so texts and files must be at least as
     * long as the largest index in the list.
     */
    public AudioDownloadTask(int index, DialogBuilder dialogBuilder, ArrayList indices, BaseAudioScriptsActivity activity, File[] files, String[] texts) {
        this.kind = 0;
        this.activity = activity;
        this.indices = indices;
        this.texts = texts;
        this.files = files;
        this.dialogBuilder = dialogBuilder;
        this.index = index;
    }

    /**
     * Kind 1 constructor: title and message are stored in the indices and texts fields, and the
     * handlers in the files and dialogBuilder fields.
     */
    public AudioDownloadTask(Activity activity, String title, String message, int index, Handler handler, PlanActionHandler actionHandler) {
        this.kind = 1;
        this.activity = activity;
        this.indices = title;
        this.texts = message;
        this.index = index;
        this.files = handler;
        this.dialogBuilder = actionHandler;
    }

}
