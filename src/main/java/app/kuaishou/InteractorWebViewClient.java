/*
 * Injects asset scripts into an interactor's web view as pages load. kind selects the script, the
 * hook and the target, and it also fixes the interactor type that the stored interactor is cast
 * to. onPageStarted handles kinds 1 to 3 and onPageFinished handles kind 0, and every path calls
 * the superclass hook first.
 */
package app.kuaishou;

import interactor.BaseInteractor;

import app.core3.AppUtils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

// kind 决定注入脚本的页面：0 抖音小店，1 快手，2、3 小红书
public final class InteractorWebViewClient
        extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // A kind that does not match the interactor's class fails the cast with
        // ClassCastException. Kinds 2 and 3 run the same script on the same view.
        switch (kind) {
            case 1: {
                super.onPageStarted(view, url, favicon);
                var interactor = (LiveRoomInteractor) this.interactor;
                var injectString = AppUtils.readDecryptedAsset(
                        (Context) interactor.context,
                        "common/kuaishou/obs_tg_living_status.bin");
                // The script goes to the interactor's own web view, not to the view parameter, and
                // is read from assets again on every page start.
                interactor.mWebView.evaluateJavascript(injectString, null);
            }
            break;

            case 2: {
                super.onPageStarted(view, url, favicon);
                var interactor = (XiaohongshuInteractor) this.interactor;
                // 注入 JavaScript 代码
                var injectString = AppUtils.readDecryptedAsset(
                        (Context) interactor.context,
                        "common/xiaohongshu/obs_xd_room_ws.bin");
                interactor.webView.evaluateJavascript(injectString, null);
                break;
            }

            case 3: {
                super.onPageStarted(view, url, favicon);
                var interactor = (XiaohongshuInteractor) this.interactor;
                var injectString = AppUtils.readDecryptedAsset(
                        (Context) interactor.context,
                        "common/xiaohongshu/obs_xd_room_ws.bin");
                interactor.webView.evaluateJavascript(injectString, null);
            }
            break;

            default: {
                super.onPageStarted(view, url, favicon);
            }
            break;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (kind) {
            case 0: {
                super.onPageFinished(view, url);
                var interactor = (DouyinXdInteractor) this.interactor;
                var injectString = AppUtils.readDecryptedAsset(
                        (Context) interactor.context,
                        "common/general/injectDesktopEnvironment.bin");
                // Both scripts go to talentWebView whatever view is passed in, with the
                // desktop-environment script run first.
                interactor.talentWebView.evaluateJavascript(injectString, null);
                injectString = AppUtils.readDecryptedAsset(
                        (Context) interactor.context,
                        "common/douyin/obs_xd_room_msg.bin");
                interactor.talentWebView.evaluateJavascript(injectString, null);
                break;
            }

            default: {
                super.onPageFinished(view, url);
            }
            break;
        }
    }

    public InteractorWebViewClient(BaseInteractor interactor, int kind) {
        super();
        this.kind = kind;
        this.interactor = interactor;
    }

    /**
     * Fixed at construction; any kind other than 0 to 3 gets only the superclass behavior.
     */
    public final int kind;
    public final BaseInteractor interactor;
}
