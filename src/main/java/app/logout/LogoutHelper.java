package app.logout;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.garrato.af_pub.R;
import com.garrato.af_pub.webview.CustomWebView;
import com.tencent.smtt.sdk.CookieManager;

import app.core3.AppUtils;
import app.ui.LogoutCallback;

/**
 * Logs the app's WebView out of one platform: SettingsActivity opens the platform's page in a
 * dialog, the page's cookies are cleared, and the state check (TaskRunnable 14) ends once the
 * page has no session left.
 */
public final class LogoutHelper {
    public final Activity context;
    public final String platformKey;
    public final String displayName;
    public final LogoutCallback callback;
    public final int platformType;
    public final View contentView;
    public final CustomWebView webView;
    public AlertDialog dialog;
    public HandlerThread stateCheckThread;
    public Handler stateCheckHandler;
    public long startTime;
    /**
     * The page is shown full size for the user (a long press on the tip toggles it).
     */
    public boolean expanded;
    private volatile boolean cookiesCleared;
    /**
     * The page's URL, read on the main thread once its cookies are removed ("" when it has none).
     */
    private volatile String pageUrl;

    public LogoutHelper(Activity context, String platformKey, String displayName, LogoutCallback callback, int platformType) {
        this.context = context;
        this.platformKey = platformKey;
        this.displayName = displayName;
        this.callback = callback;
        this.platformType = platformType;
        FrameLayout layout = new FrameLayout(context);
        webView = new CustomWebView(context);
        layout.addView(webView, new FrameLayout.LayoutParams(1, 1));
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setId(R.id.progressBar);
        layout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        contentView = layout;
    }

    /**
     * Runs on the state-check thread. The first check clears the session; later ones report
     * whether the page still holds cookies.
     */
    public boolean checkLoggedOut() {
        if (!cookiesCleared) {
            cookiesCleared = true;
            webView.post(() -> {
                String current = webView.getUrl();
                CookieManager cookieManager = CookieManager.getInstance();
                String existing = current == null ? null : cookieManager.getCookie(current);
                if (existing != null) {
                    for (String cookie : existing.split(";")) {
                        int eq = cookie.indexOf('=');
                        String name = (eq < 0 ? cookie : cookie.substring(0, eq)).trim();
                        // A cookie goes only when one of its name, domain and path expires it: the
                        // page's host and each parent domain are tried, on the root path.
                        String expired = name + "=; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT";
                        cookieManager.setCookie(current, expired);
                        for (String host = Uri.parse(current).getHost(); host != null && host.indexOf('.') > 0;
                                host = host.substring(host.indexOf('.') + 1)) {
                            cookieManager.setCookie(current, expired + "; Domain=" + host);
                        }
                    }
                }
                cookieManager.flush();
                webView.reload();
                pageUrl = current == null ? "" : current;
            });
            return false;
        }
        String url = pageUrl;
        if (url == null) {
            return false;
        }
        String cookies = url.isEmpty() ? null : CookieManager.getInstance().getCookie(url);
        return cookies == null || cookies.isEmpty();
    }

    /**
     * Closes the dialog and the WebView on the main thread and reports the result.
     */
    public void finish(boolean success) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (stateCheckHandler != null) {
                stateCheckHandler.removeCallbacksAndMessages(null);
                stateCheckHandler = null;
            }
            if (stateCheckThread != null) {
                stateCheckThread.quit();
                stateCheckThread = null;
            }
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            AppUtils.destroyWebView(webView);
            callback.onLogoutFinished(platformKey, success);
        });
    }
}
