/*
 * Init callback for the web view SDK that only logs whether view initialization succeeded and does
 * nothing when the core finishes.
 */
package webview;

import com.tencent.smtt.sdk.QbSdk;

import app.core3.Logger;

public final class X5InitCallback implements QbSdk.PreInitCallback {
    @Override
    public final void onViewInitFinished(boolean initResult) {
        Logger.debug("WebViewInitializer", "X5 WebView initialized：" + initResult);
    }

    @Override
    public final void onCoreInitFinished() {
    }
}
