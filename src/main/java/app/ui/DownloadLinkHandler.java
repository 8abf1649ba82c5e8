/*
 * A confirm callback that opens a download URL in another app or copies it to the clipboard,
 * depending on mode. Mode 0 fires an ACTION_VIEW intent for the URL. If no activity can handle the
 * intent, or anything in that attempt throws, it shows a confirm dialog instead. That dialog's
 * confirm action is a new handler in mode 1, so accepting it copies the same URL. Every mode other
 * than 0 copies the URL and shows a short toast.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.garrato.af_pub.activity.HomeActivity;

import app.core3.ActionCallback;
import app.core3.AppUtils;
import app.core3.Logger;
import app.text.StringJoiner;

public final class DownloadLinkHandler implements ActionCallback {
    /**
     * 0 opens the link in an external app; any other value copies it.
     */
    public final int mode;

    public final HomeActivity activity;

    public final String url;


    public DownloadLinkHandler(HomeActivity activity, String url, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onConfirm() {
        String url = this.url;
        switch (mode) {
            case 0: { // HomeActivity
                HomeActivity activity = this.activity;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));

                    // 检查是否有可用的应用可以处理这个Intent
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                    } else {
                        // Throwing here sends the no-handler case into the same catch as a failed
                        // launch, so both end with the copy prompt and a log entry.
                        throw new Exception("没有可用的浏览器");
                    }
                } catch (Exception e) {
                    // 如果无法打开浏览器，显示链接让用户手动复制
                    String message = StringJoiner.concat("无法打开下载链接，请手动复制链接到浏览器打开：\n\n", url);
                    // The confirm action reuses this class with mode 1. That mode falls into the
                    // default branch and copies the url held by this handler.
                    AppUtils.showConfirmDialog(
                            activity,
                            "提示",
                            message,
                            "复制链接", // 标签为"复制链接"
                            "取消",
                            new DownloadLinkHandler(activity, url, 1),
                            null
                    );
                    Logger.error("HomeActivity", "打开下载链接失败: " + e.getMessage());
                }
                break;
            }

            default: { // HomeActivity
                HomeActivity activity = this.activity;
                // The clip label only describes the entry; the copied text is the url itself.
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("下载链接", url);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, "链接已复制", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
