/*
 * Drives an in-app web login for one of several live-streaming platforms, chosen by the platform
 * field. The base helper presumably calls checkLoggedIn repeatedly on the page currently loaded in
 * webView. Each call inspects the URL and page elements and reports logged in or not. On the way
 * it may click controls, forward a QR code through postQrCode, request input or a logout through
 * messageHandler, or report a verification step through postLoginResult. onUrlChanged and onError
 * pass user-entered text (a phone number and a verification code) into platform 0's login forms.
 */
package app.live.login;

import app.text.StringJoiner;

import android.content.Context;

import androidx.activity.p_2;

import com.garrato.af_pub.webview.CustomWebView;

import app.ui.PlanActionHandler;

import app.core3.AppUtils;
import app.core3.Logger;

/**
 * Each override switches on platform. Values 0, 1 and 2 have their own branches, and every other
 * value takes the default branch.
 */
public final class LivePlatformLogin extends BaseLoginHelper {

    /**
     * Fixed at construction, so one instance always follows the same platform's flow.
     */
    public final int platform;

    public LivePlatformLogin(Context context, String accountName, String cookieData, PlanActionHandler callback, int platform) {
        super(context, accountName, cookieData, callback);
        this.platform = platform;
    }

    @Override
    public final boolean checkLoggedIn() {
        // Each branch returns false for a null URL, an unexpected URL or a missing success marker.
        // It returns true only when the page shows that branch's logged-in marker.
        switch (platform) {
            case 0: {
                String currentUrl;
                boolean loggedIn;
                p_2 element;
                p_2 input2;
                String src;
                String src2;
                final String TAG = "DYLoginBase";
                Logger.debug(TAG, "[checkLoginStatusImpl] - 检查登录状态");
                // A null URL is logged as a warning at the bottom of this branch. "about:blank"
                // also counts as not logged in, so a page that has not loaded yet never reports
                // success.
                currentUrl = p_2.m(this.webView);
                if (currentUrl != null) {
                    final String prevUrl = currentUrl;
                    if (!prevUrl.equals("about:blank")) {
                        // dialogShowing decides which pages are checked. When it is false, the
                        // profile page's markers are probed. When it is true, only the backend
                        // URLs below are judged.
                        if (!this.dialogShowing) {
                            Logger.debug(TAG, "[checkLoginStatusImpl] 是直播间的网址");
                            // The '抖音号' span counts as the logged-in marker. Each fallback below
                            // is tried only when every earlier one is absent, so at most one login
                            // action runs per call.
                            if (p_2.f(this.webView, "//span[contains(text(),'抖音号')]") != null) {
                                Logger.debug(TAG, "[checkLoginStatusImpl] 已经登录");
                                loggedIn = true;
                            } else {
                                loggedIn = false;
                                if (p_2.f(this.webView, "//h1[text()='未登录']") != null) {
                                    Logger.debug(TAG, "[checkLoginStatusImpl] 未登录");
                                    p_2 btnVerifyCode2 = p_2.f(this.webView, "//div[text()='接收短信验证码']");
                                    if (btnVerifyCode2 != null) {
                                        Logger.debug(TAG, "[checkLoginStatusImpl] 需短信验证");
                                        btnVerifyCode2.a();
                                        // Reports the SMS step through postLoginResult(true), even
                                        // though loggedIn stays false for this call.
                                        postLoginResult(true);
                                    } else {
                                        // The @value='' condition matches the phone field only
                                        // while it is still empty. Once text is in it, this branch
                                        // stops firing and the next check is reached.
                                        p_2 btnVerifyCode = p_2.f(this.webView, "//article[@id='douyin_login_comp_h5_panel']//input[@placeholder='请输入手机号' and @value='']");
                                        if (btnVerifyCode != null) {
                                            Logger.debug(TAG, "[checkLoginStatusImpl] 需手机号码验证");
                                            btnVerifyCode.a();
                                            // ask the user for the phone number
                                            this.messageHandler.obtainMessage(4, true).sendToTarget();
                                        } else {
                                            p_2 input3 = p_2.f(this.webView, "//article[@id='douyin_login_comp_h5_panel']//input[@placeholder='请输入验证码' and @value='']");
                                            if (input3 != null) {
                                                Logger.debug(TAG, "[checkLoginStatusImpl] 需短信验证");
                                                postLoginResult(true);
                                            } else if ((input2 = p_2.f(this.webView, "//div[@class='web-login-container']")) != null) {
                                                // pin the login panel on top of the page
                                                input2.c("function(el){el.style='position:fixed;top:0;left:0;z-index:200'}");
                                                p_2 btnSendCode = p_2.f(this.webView, "//img[contains(@class,'web-login-scan-code__content__qrcode-wrapper__qrcode')]");
                                                // postQrCode gets the text after the first comma and
                                                // before any second one: "a,b" yields "b". The
                                                // contains check makes sure a comma is present
                                                // before splitting.
                                                if (btnSendCode != null && (src2 = btnSendCode.l("src")) != null && src2.contains(",")) {
                                                    Logger.debug(TAG, "[checkLoginStatusImpl] 找到二维码： " + src2.split(",")[1]);
                                                    postQrCode(src2.split(",")[1]);
                                                }
                                                // The refresh control is acted on each time this
                                                // branch runs, whether or not a QR code was found.
                                                // The result is only logged.
                                                Logger.debug(TAG, "[checkLoginStatusImpl] 点击刷新按钮结果：" + p_2.b(this.webView, "//p[contains(@class,'web-login-scan-code__content__qrcode-wrapper__mask__toast__icon refresh')]"));
                                            } else {
                                                // Reached when none of the earlier login panels
                                                // matched. It acts on the '登录其他账号' element first,
                                                // then reads the QR image by its aria-label.
                                                p_2 input4 = p_2.f(this.webView, "//p[text()='登录其他账号']");
                                                if (input4 != null) {
                                                    input4.a();
                                                }
                                                p_2 input5 = p_2.f(this.webView, "//img[@aria-label='二维码']");
                                                if (input5 != null && (src = input5.l("src")) != null && src.contains(",")) {
                                                    Logger.debug(TAG, "[checkLoginStatusImpl] 找到二维码： " + src.split(",")[1]);
                                                    postQrCode(src.split(",")[1]);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Success needs both a known backend URL and its page marker. The
                            // 'current' URL must show the current-live-room div, and the 'home'
                            // URL must show '直播数据'. getLoginUrl returns the 'current' URL for this
                            // platform.
                            if ((prevUrl.contains("https://eos.douyin.com/livesite/live/current") && p_2.f(this.webView, "//div[@id='current-live-room']") != null) || (prevUrl.contains("https://eos.douyin.com/livesite/live/home") && p_2.f(this.webView, "//div[contains(text(),'直播数据')]") != null)) {
                                loggedIn = true;
                            } else if (!prevUrl.contains("https://eos.douyin.com/livesite/login") || p_2.f(this.webView, "//div[contains(text(),'暂无访问权限')]") == null || this.pending) {
                                loggedIn = false;
                            } else {
                                loggedIn = false;
                                // no access to the live backend: log out of the current account
                                Logger.debug(TAG, "[logoutLiveRoom] 准备登出" + "https://www.douyin.com/user/self?from_tab_name=main&is_from_mobile_home=1&showTab=post");
                                // pending is set before the logout steps and is not cleared in
                                // this class. That blocks the condition above on later calls, so
                                // the logout runs at most once.
                                this.pending = true;
                                this.messageHandler.obtainMessage(6, "https://www.douyin.com/user/self?from_tab_name=main&is_from_mobile_home=1&showTab=post").sendToTarget();
                                // The three lookups use 5000L and run in order. The '退出登录' element
                                // is acted on only after the right container is found, and message
                                // 5 is sent only if the '未登录' heading then appears.
                                if (p_2.t(this.webView, "//div[@id='douyin-right-container']", 5000L) != null && (element = p_2.t(this.webView, "//p[text()='退出登录']", 5000L)) != null) {
                                    element.a();
                                    if (p_2.t(this.webView, "//h1[text()='未登录']", 5000L) != null) {
                                        this.messageHandler.sendEmptyMessage(5);
                                    }
                                }
                            }
                            Logger.debug(TAG, "[checkLoginStatusImpl] 后台页面登录结果： " + loggedIn);
                        }
                    } else {
                        loggedIn = false;
                    }
                } else {
                    Logger.warn(TAG, "直播间地址为 null");
                    loggedIn = false;
                }
                return loggedIn;
            }

            case 1: {
                boolean loggedIn;
                final String TAG = "KuaishouTgLogin";
                final CustomWebView webView = this.webView;
                final String url = p_2.m(webView);
                if (url != null) {
                    Logger.debug(TAG, "WebPage Url: " + url);
                    // Either of the two helper URLs counts as the backend. Login still needs the
                    // nickname span to be present.
                    if (url.contains("https://lbs.kwailocallife.com/sandslash/live/liveHepler") || url.contains("https://lbs.kwailocallife.com/sandslash/live/liveInfo")) {

                        p_2 elementKdtId = p_2.f(webView, "//span[@class='nickname']");
                        if (elementKdtId != null) {
                            loggedIn = true;
                        } else loggedIn = false;
                    } else if (url.contains("https://lbs.kwailocallife.com/sandslash/login")) {
                        loggedIn = false;
                        // On the login page, the account-login tab is acted on first, then the QR
                        // image is read. The refresh control is acted on at the end of every pass.
                        Logger.debug(TAG, "Click Login Button: " + p_2
                                .b(webView, "//div[contains(text(),'达人账号登录')]"));
                        p_2 qrCodeImg = p_2.f(webView, "//img[@class='login-info--image__qr']");
                        if (qrCodeImg != null) {
                            String src = qrCodeImg.l("src");
                            if (src != null && src.contains(",")) {
                                postQrCode(src.split(",")[1]);
                            }
                        }
                        Logger.debug(TAG, "Click QR code refresh Button: " + p_2
                                .b(webView, "//div[@class='ant-space-item']//span[text()='刷新']"));
                    } else {
                        loggedIn = false;
                        Logger.warn(TAG, "Unexpected URL: " + url);
                    }
                } else {
                    loggedIn = false;
                }
                return loggedIn;
            }

            case 2: {
                boolean loggedIn;
                final String TAG = "KuaishouXdLogin";
                final CustomWebView webView = this.webView;
                final String url = p_2.m(webView);
                if (url != null) {
                    Logger.debug(TAG, "WebPage Url: " + url);
                    // Same pattern as platform 1, with this platform's helper URL and a nickname
                    // div inside main-header as the success marker.
                    if (url.contains("https://zs.kwaixiaodian.com/page/helper")) {
                        p_2 elementKdtId = p_2.f(webView, "//*[@id='main-header']//div[contains(@class, 'nickname--')]");
                        if (elementKdtId != null) {
                            loggedIn = true;
                        } else loggedIn = false;
                    } else if (url.contains("login.kwaixiaodian.com")) {
                        loggedIn = false;
                        Logger.debug(TAG, "Click Login Button: " + p_2
                                .b(webView, "//div[contains(text(),'快手账号登录')]"));
                        // The QR image is found only by its 127×127 width and height attributes.
                        p_2 qrCodeImg = p_2.f(webView, "//img[@width=127 and @height=127]");
                        if (qrCodeImg != null) {
                            String src = qrCodeImg.l("src");
                            if (src != null && src.contains(",")) {
                                postQrCode(src.split(",")[1]);
                            }
                        }
                        Logger.debug(TAG, "Click QR code refresh Button: " + p_2
                                .b(webView, "//p[contains(text(),'点击刷新')]"));

                    } else {
                        loggedIn = false;
                        Logger.warn(TAG, "Unexpected URL: " + url);
                    }
                } else {
                    loggedIn = false;
                }
                return loggedIn;
            }

            // Handles every platform value other than 0, 1 and 2, including 3, which usesQrLogin
            // tests.
            default: {
                boolean loggedIn;
                final String TAG = "XiaohongshuTgLogin";
                final CustomWebView webView = this.webView;
                final String prevUrl = p_2.m(webView);

                if (prevUrl != null) {
                    // This branch always returns false. It switches to QR login when the '扫一扫'
                    // prompt is missing, forwards the QR code, and acts on the 'rescan' control
                    // when the expiry notice shows.
                    if (prevUrl.contains("https://redlive.xiaohongshu.com/live_login")) {
                        Logger.debug(TAG, "未登录");
                        p_2 element;
                        p_2 element2;
                        p_2 element3;

                        // The XPath text includes a trailing space, so it matches only text
                        // containing exactly that substring.
                        element = p_2.f(webView, "//div[contains(text(),'APP扫一扫登录 ')]");
                        if (element == null) {
                            Logger.debug(TAG, "当前不是二维码登录，准备去点击二维码登录");
                            element2 = p_2.f(webView, "//div[@class='login']//img");
                            StringJoiner.logWithValue("二维码登录按钮：", element2, TAG);
                            if (element2 != null) {
                                element2.a();
                            }
                        }

                        // Matches the QR image by a fixed generated CSS class name inside the
                        // login div.
                        element3 = p_2.f(webView, "//div[@class='login']//img[contains(@class,'css-1lhmg90')]");
                        StringJoiner.logWithValue("二维码：", element3, TAG);
                        if (element3 != null) {
                            String src = element3.l("src");
                            if (src != null && src.contains(",")) {
                                postQrCode(src.split(",")[1]);
                            }
                        }

                        element3 = p_2.f(webView, "//div[contains(text(),'二维码已过期，请重新生成')]");
                        if (element3 != null) {
                            // expired QR code: go back to get a new one
                            p_2.b(webView, "//div[text()=' 返回重新扫描 ']");
                        }
                        loggedIn = false;
                    } else if (prevUrl.startsWith("https://redlive.xiaohongshu.com/")) {
                        if (p_2.f(webView, "//div[contains(@class,'user-info')]") != null) {
                            if (p_2.f(webView, "//h6[text()='直播平台迁移提醒']") != null) {
                                p_2.d(webView, AppUtils.readDecryptedAsset(context, "common/clear_cookies.bin"));
                                p_2.s(webView);
                                messageHandler.sendEmptyMessage(5);
                                loggedIn = false;
                            } else {
                                Logger.debug(TAG, "登录成功");
                                loggedIn = true;
                            }
                        } else loggedIn = false;
                    } else {
                        loggedIn = false;
                        Logger.warn(TAG, "Unexpected URL: " + prevUrl);
                    }
                } else {
                    loggedIn = false;
                    Logger.warn(TAG, "url is empty.");
                }
                return loggedIn;
            }
        }
    }

    @Override
    public final String getStartUrl() {
        // Platforms 1 and 2 start directly on their backend pages. Platform 0 starts on the user
        // profile page, and the default branch starts on the live main page.
        switch (this.platform) {
            case 1: return "https://lbs.kwailocallife.com/sandslash/live/liveHepler";
            case 0: {
                Logger.debug("DYLoginBase", "getLoginUrl: 获取第一个URL");
                return "https://www.douyin.com/user/self?from_tab_name=main&is_from_mobile_home=1&showTab=post";
            }
            case 2: return "https://zs.kwaixiaodian.com/page/helper";
            default: return "https://redlive.xiaohongshu.com/live_main_page";
        }
    }

    @Override
    public final String getPlatformName() {
        // Platforms 1 and 2 share the same display name.
        switch (this.platform) {
            case 1:
            case 2: return "快手";
            case 0: {
                Logger.debug("DYLoginBase", "getPlatformAppName: 获取平台名字");
                return "抖音";
            }
            default: return "小红书";
        }
    }

    @Override
    public String getLoginUrl() {
        // Only platform 0 gives a second URL of its own. All other platforms fall back to the base
        // helper.
        if (platform == 0) {
            Logger.debug("DouyinTgLogin", "getLoginUrl: 获取第二个URL");
            return "https://eos.douyin.com/livesite/live/current";
        } else {
            return super.getLoginUrl();
        }
    }

    @Override
    public void onUrlChanged(String text) {
        // Despite its name, this method handles a phone number for platform 0 only; other
        // platforms ignore the call. The text goes to the login panel's empty phone input. Only
        // when that succeeds is the verify-code asset script run in the page.
        if (platform == 0) {
            p_2 element;
            StringJoiner.logWithValue("[handleInputPhone]: 手机号", text, "DYLoginBase");
            final CustomWebView customWebView = this.webView;
            // Same XPath as in checkLoggedIn, which sends message 4 when this empty field appears.
            element = p_2.f(customWebView, "//article[@id='douyin_login_comp_h5_panel']//input[@placeholder='请输入手机号' and @value='']");
            if (element != null) {
                if (!element.n(text)) {
                    Logger.debug("DYLoginBase", "[handleInputPin] 点击发送码验证失败");
                } else {
                    p_2.d(customWebView, AppUtils.readDecryptedAsset(context, "common/douyin/douyin_click_get_verify_code.bin"));
                    Logger.debug("DYLoginBase", "[handleInputPin] 点击发送码验证成功");
                }
            } else {
                Logger.debug("DYLoginBase", "[handleInputPin] 点击发送码验证失败");
            }
        }
    }

    @Override
    public void onError(String text) {
        // Handles a verification code for platform 0 only. It tries two forms in turn: the
        // second-verify dialog and the login panel's code field. The same text goes to each one
        // that is present.
        if (platform == 0) {
            p_2 element;
            CustomWebView customWebView = this.webView;
            element = p_2.f(customWebView, "//div[@id='uc-second-verify']//input[@placeholder='请输入验证码']");

            if (element != null) {
                // A failure here is only logged. The method still goes on to the login panel's
                // field below.
                if (!element.n(text)) {
                    Logger.debug("DYLoginBase", "[handleInputPin] 验证码验证失败");
                } else {
                    p_2.b(customWebView, "//div[text()='验证']");
                    Logger.debug("DYLoginBase", "[handleInputPin] 验证码验证成功");
                }
            } else {
                Logger.debug("DYLoginBase", "[handleInputPin] 验证码验证失败");
            }

            element = p_2.f(customWebView, "//article[@id='douyin_login_comp_h5_panel']//input[@placeholder='请输入验证码' and @value='']");
            if (element != null) {
                if (!element.n(text)) {
                    Logger.debug("DYLoginBase", "[handleInputPin] 验证码验证失败");
                    // A failure on the login panel's field returns early, without acting on the
                    // '登录/注册' button.
                    return;
                }
                p_2.b(customWebView, "//div[text()='登录/注册']");
                Logger.debug("DYLoginBase", "[handleInputPin] 验证码验证成功");
            } else {
                Logger.debug("DYLoginBase", "[handleInputPin] 验证码验证失败");
            }
        }
    }

    @Override
    public boolean usesQrLogin() {
        // Platform 3 always answers true. Any other value defers to the base helper. Platform 3
        // runs the default branch of checkLoggedIn, which handles the QR login.
        return platform == 3 || super.usesQrLogin();
    }
}
