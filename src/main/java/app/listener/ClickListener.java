/*
 * Holds a kind number and a target object, and serves as either a dialog confirm callback or an
 * activity result callback. onConfirm casts target to the activity named by the kind, then starts
 * the next screen or runs that activity's navigation method. onActivityResult, used by kind 11,
 * stores a picked background music folder. A target of the wrong type throws ClassCastException.
 */
package app.listener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.garrato.af_pub.activity.AiProductDescScriptsActivity;
import com.garrato.af_pub.activity.AiRoomMsgScriptsActivity;
import com.garrato.af_pub.activity.CreateProductInfo;
import com.garrato.af_pub.activity.InteractionBgmActivity;
import com.garrato.af_pub.activity.InteractionMessageActivity;
import com.garrato.af_pub.activity.InteractionQuestionActivity;
import com.garrato.af_pub.activity.OpenWebPageActivity;
import com.garrato.af_pub.activity.ScriptsProductDescActivity;

import app.core3.ActionCallback;
import app.ui.BaseAudioScriptsActivity2;
import script.ScriptType;

/**
 * Confirm buttons: 7 and 8 complete the selected product template; 9 goes on to the next create
 * step; 10 opens the tutorial and remembers it was offered; 11 takes the chosen music folder;
 * 12 and 13 leave an interaction editor after saving; 17 goes on to the promotion scripts;
 * 18 only closes the notice.
 */
public final class ClickListener implements ActionCallback, ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final Object target;

    public ClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onConfirm() {
        switch (kind) {
            case 7: {
                AiProductDescScriptsActivity activity = (AiProductDescScriptsActivity) target;
                // Kinds 7 and 8 differ only in which template field and which script type they
                // pass.
                openTemplate(activity, activity.currentTemplate.id, activity.platformId, ScriptType.PRODUCT_DESC);
                return;
            }
            case 8: {
                AiRoomMsgScriptsActivity activity = (AiRoomMsgScriptsActivity) target;
                openTemplate(activity, activity.selectedTemplate.id, activity.platformId, ScriptType.ROOM_MESSAGE);
                return;
            }
            case 9:
                ((BaseAudioScriptsActivity2) target).goToCreatePage();
                return;
            case 10: {
                // The flag is saved before the tutorial opens, so the tutorial counts as offered
                // even if the page is left at once.
                Activity activity = (Activity) target;
                activity.getSharedPreferences("common_settings", Activity.MODE_PRIVATE).edit()
                        .putBoolean("if_watched_tutorial", true).apply();
                Intent intent = new Intent(activity, OpenWebPageActivity.class);
                intent.putExtra("pageTitle", "使用教程");
                intent.putExtra("pageUrl", "https://docs.example/tutorial");
                activity.startActivity(intent);
                return;
            }
            case 12:
                ((InteractionMessageActivity) target).navigateAfterSave();
                return;
            case 13:
                ((InteractionQuestionActivity) target).navigateAfterSave();
                return;
            case 17:
                ((ScriptsProductDescActivity) target).navigateToPromotion();
                return;
            // Kind 18, and any kind not listed, do nothing here.
            default:
        }
    }

    /**
     * Starts CreateProductInfo for a result with request code 0, passing the template id, platform
     * and script type. The result returns to the calling activity.
     */
    private static void openTemplate(Activity activity, int templateId, String platformId, ScriptType type) {
        Intent intent = new Intent(activity, CreateProductInfo.class);
        intent.putExtra("productTempId", templateId);
        intent.putExtra("platformId", platformId);
        intent.putExtra("scriptsIndex", type);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Kind 11: the folder picked for background music; the app keeps read and write access to it.
     */
    @Override
    public void onActivityResult(ActivityResult result) {
        // The cast comes before the result check, so this callback must only be registered with an
        // InteractionBgmActivity target.
        InteractionBgmActivity activity = (InteractionBgmActivity) target;
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null || result.getData().getData() == null) {
            return;
        }
        Uri uri = result.getData().getData();
        // The persistable grant keeps access to the folder across restarts, so the stored URI
        // still opens later.
        activity.getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.interactionInfo.setBgMusicDir(uri);
        String path = uri.getPath();
        // A primary-storage tree path such as /tree/primary:Music/Bgm is shown as Music/Bgm by
        // dropping the 14-character prefix. Other paths are shown whole.
        activity.pathTextView.setText(path.startsWith("/tree/primary:") ? path.substring(14) : path);
    }
}
