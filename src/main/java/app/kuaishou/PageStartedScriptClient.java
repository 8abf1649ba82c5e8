/*
 * Each time a page starts loading, runs a decrypted asset script in a view held by a
 * LiveRoomInteractor, with kind choosing both the script and the target view.
 */
package app.kuaishou;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.garrato.af_pub.webview.CustomWebView;

import app.core3.AppUtils;

public final class PageStartedScriptClient
        extends
            WebViewClient {
    public final LiveRoomInteractor owner;
    /**
     * Fixed at construction, so one client always injects the same script; kind 0 selects the
     * status script and any other value selects the message script.
     */
    public final int kind;

    public PageStartedScriptClient(LiveRoomInteractor owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        switch (this.kind) {
            // Kind 0 injects the living-status script into owner.mProductHolder. Every other kind injects
            // the room-message script into owner.mWebView.
            case 0: {
                // super runs first. The script is then read and evaluated on the owner's view, not
                // on the webView passed in.
                super.onPageStarted(webView, url, bitmap);
                LiveRoomInteractor liveRoomInteractor = this.owner;
                String script = AppUtils.readDecryptedAsset((Context) liveRoomInteractor.context, "common/weixin/obs_room_living_status.bin");
                ((CustomWebView) liveRoomInteractor.mProductHolder).evaluateJavascript(script, null);
                return;
            }
            default: {
                super.onPageStarted(webView, url, bitmap);
                LiveRoomInteractor liveRoomInteractor = this.owner;
                String script = AppUtils.readDecryptedAsset((Context) liveRoomInteractor.context, "common/weixin/obs_xd_room_msg.bin");
                liveRoomInteractor.mWebView.evaluateJavascript(script, null);
                return;
            }
        }
    }
}
