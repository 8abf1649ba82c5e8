/*
 * Toggles a login or logout WebView between a hidden state and full screen on long-press. Mode 0
 * casts the host to BaseLoginHelper and any other value to LogoutHelper; both branches flip the
 * host's expanded flag, resize the WebView and its wrapper, and move the wrapper on or off screen.
 * Hidden means a fixed 1920x1080 WebView inside a 1x1 wrapper shifted 9999 px to the right, so the
 * page keeps its size while unseen. Collapsing also restamps the host's check time.
 */
package app.live.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.logout.LogoutHelper;

/**
 * 长按时在全屏显示与隐藏（1920x1080，布局位移到屏幕外）之间切换 WebView 尺寸。
 * mode 0 = BaseLoginHelper，其他 = WebViewHost。
 */
public final class WebViewSizeToggleListener implements View.OnLongClickListener {

    /**
     * 0 for a BaseLoginHelper host; any other value for a LogoutHelper host.
     */
    public final int _mode;
    public final Object _host;
    public final FrameLayout _webViewHiddenLayout;

    public WebViewSizeToggleListener(Object host, FrameLayout webViewHiddenLayout, int mode) {
        this._mode = mode;
        this._host = host;
        this._webViewHiddenLayout = webViewHiddenLayout;
    }

    @Override
    public final boolean onLongClick(View v) {
        return switch (_mode) {
        case 0 -> {
            final BaseLoginHelper h = (BaseLoginHelper) _host;
            final View webView = h.webView;
            final ViewGroup.LayoutParams webViewLay = webView.getLayoutParams();
            final FrameLayout hiddenLay = _webViewHiddenLayout;
            final ViewGroup.LayoutParams hiddenLayoutLay = hiddenLay.getLayoutParams();

            if (h.webViewExpanded) { // 恢复到原始大小
                webViewLay.width = 1920;
                webViewLay.height = 1080;
                hiddenLayoutLay.width = 1;
                hiddenLayoutLay.height = 1;

                h.webViewExpanded = false;

                // 隐藏通过位移
                hiddenLay.setTranslationX(9999F);
                // Only collapsing restamps lastCheckTime; expanding leaves it unchanged.
                h.lastCheckTime = System.currentTimeMillis();
            } else { // 全屏显示
                webViewLay.width = ViewGroup.LayoutParams.MATCH_PARENT;
                webViewLay.height = ViewGroup.LayoutParams.MATCH_PARENT;
                hiddenLayoutLay.width = ViewGroup.LayoutParams.MATCH_PARENT;
                hiddenLayoutLay.height = ViewGroup.LayoutParams.MATCH_PARENT;
                h.webViewExpanded = true;

                hiddenLay.setTranslationX(0F);
            }
            // The layout params are changed in place, then set again so both views lay out with
            // the new sizes.
            webView.setLayoutParams(webViewLay);
            hiddenLay.setLayoutParams(hiddenLayoutLay);
            // Returning true consumes the long-press.
            yield true;
        }
        default -> {
            final LogoutHelper host = (LogoutHelper) _host;
            final View hostView = host.webView;
            final ViewGroup.LayoutParams layoutParams = hostView.getLayoutParams();
            final FrameLayout rootLayout = _webViewHiddenLayout;
            final ViewGroup.LayoutParams rootLayoutParams = rootLayout.getLayoutParams();
            
            // Same toggle as mode 0, for a logout page: its own flag, and the state check's start time.
            if (host.expanded) {
                layoutParams.width = 1920;
                layoutParams.height = 1080;
                rootLayoutParams.width = 1;
                rootLayoutParams.height = 1;
                host.expanded = false;

                rootLayout.setTranslationX(9999F);
                host.startTime = System.currentTimeMillis();
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                rootLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                rootLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                host.expanded = true;

                rootLayout.setTranslationX(0F);
            }
            hostView.setLayoutParams(layoutParams);
            rootLayout.setLayoutParams(rootLayoutParams);
            yield true;
        }
        };
    }
}
