/*
 * Runs a script in a web view in up to two steps. In mode 0 the received value answers whether the
 * helper API is present: if it is "true", the script runs at once. Otherwise the helper script is
 * evaluated first with a new mode-1 callback, which then runs the script. In both cases the
 * script's result goes to a JsonResultCallback that shares the same result holder.
 */
package webview;

import androidx.activity.p_2;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import app.core3.AppUtils;
import app.core3.Logger;

import app.ui.ConfirmClickListener;

public final class ElementHelperCallback implements ValueCallback {
    public final int mode;
    public final WebView webView;
    public final String script;
    public final ConfirmClickListener resultHolder;

    public ElementHelperCallback(WebView webView, String script, ConfirmClickListener resultHolder, int mode) {
        this.mode = mode;
        this.webView = webView;
        this.script = script;
        this.resultHolder = resultHolder;
    }

    @Override
    public final void onReceiveValue(Object value) {
        // The value is cast to String, so a non-string value throws ClassCastException.
        String result = (String) value;
        switch (mode) {
            // Mode 0 checks whether the helper API exists and injects it if not; mode 1 runs the script afterwards.
            case 0: {
                if ("true".equals(result)) {
                    Logger.verbose("WebElementHelper", "AndroidElementAPI Already exists.");
                    JsonResultCallback resultCallback = new JsonResultCallback(resultHolder, 0);
                    webView.evaluateJavascript(script, resultCallback);
                } else {
                    Logger.verbose("WebElementHelper", "AndroidElementAPI does NOT exists.");
                    // The helper script is read from the asset only when p_2.d is null, then kept
                    // there and reused by later calls.
                    if (p_2.d == null) {
                        p_2.d = AppUtils.readDecryptedAsset(webView.getContext(),
                                "common/web_element_helper.bin");
                    }
                    ElementHelperCallback injectResultCallback = new ElementHelperCallback(webView,
                            script, resultHolder, 1);
                    webView.evaluateJavascript(p_2.d, injectResultCallback);
                }
                return;
            }
            // Any mode other than 0 lands here after the helper has been evaluated. The helper's
            // own result is not examined.
            default: {
                JsonResultCallback resultCallback = new JsonResultCallback(resultHolder, 1);
                webView.evaluateJavascript(script, resultCallback);
            }
        }
    }
}
