/*
 * Web view client that reacts to a lost render process and leaves URL loading to the view. On a
 * loss it logs whether the underlying view is the system web view and sends a local
 * "reload_interactor" broadcast through the view's context.
 */
package webview;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.garrato.af_pub.webview.CustomWebView;

import app.core3.Logger;

public final class CustomWebViewClient extends WebViewClient {
    public final CustomWebView webView;

    public CustomWebViewClient(CustomWebView webView) {
        super();
        this.webView = webView;
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        CustomWebView web = webView;
        Logger.error("CustomWebView", "onRenderProcessGone, underlyingWebview is system Webview? " + web.isSystemWebView);
        Intent intent = new Intent("reload_interactor");
        LocalBroadcastManager.getInstance(web.getContext()).sendBroadcast(intent);
        // Returning true tells the web view that the loss was handled here.
        return true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the view load each URL itself.
        return false;
    }
}
