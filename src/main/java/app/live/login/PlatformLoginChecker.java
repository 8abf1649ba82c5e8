/*
 * Specialises the WebView login helper for two platforms chosen by mode: 0 uses Douyin buyin pages
 * and any other value Xiaohongshu pages. Each checkLoggedIn call inspects the WebView's current
 * page and either reports success, steers the page toward a QR login, hands a base64 QR image to
 * postQrCode, or starts a sign-out for accounts the pages mark as lacking permissions. actionTaken
 * is shared by checkLoggedIn and exitAccount so a sign-out sequence starts once and is re-armed
 * only when the sequence reaches its last step.
 */
package app.live.login;

import android.content.Context;

import androidx.activity.p_2;

import com.garrato.af_pub.webview.CustomWebView;

import app.ui.PlanActionHandler;

import app.core3.AppUtils;
import app.core3.Logger;
import app.text.StringJoiner;

/**
 * mode 0 = 抖音, mode 1 = 小红书.
 */
public final class PlatformLoginChecker extends BaseLoginHelper {

    /**
     * 0 selects the Douyin branches; every other value falls to the default (Xiaohongshu)
     * branches, while in usesQrLogin only 1 returns true.
     */
    public final int mode;
    /**
     * Set before a sign-out attempt so later polls skip it; cleared only when the attempt reaches
     * its final element, so a partial attempt leaves it set.
     */
    public boolean actionTaken;

    public PlatformLoginChecker(Context context, String accountId, String displayName, PlanActionHandler activityHost, int mode) {
        super(context, accountId, displayName, activityHost);
        this.mode = mode;
    }

    @Override
    public final String getStartUrl() {
        return switch (mode) {
        case 0 -> "https://buyin.jinritemai.com/dashboard/live/control";
        default -> "https://ark.xiaohongshu.com/app-system/home";
        };
    }

    @Override
    public final String getPlatformName() {
        return switch (mode) {
        case 0 -> "抖音";
        default -> "小红书";
        };
    }

    @Override
    public String getLoginUrl() {
        // Mode 0 returns the compass talent page, the same page checkLoggedIn tests once
        // dialogShowing is true; other modes return the base null.
        return switch (mode) {
        case 0 -> {
            Logger.debug("DouyinXdLoginNet", "getLoginUrl: 获取第二个URL" + "https://compass.jinritemai.com/talent");
            yield "https://compass.jinritemai.com/talent";
        }
        default -> super.getLoginUrl();
        };
    }

    @Override
    public boolean usesQrLogin() {
        // Mode 1 saves the QR image to the gallery instead of showing it in the dialog.
        return switch (mode) {
        case 1 -> true;
        default -> super.usesQrLogin();
        };
    }

    @Override
    public final boolean checkLoggedIn() {
        // A null url is reported as not logged in for both platforms.
        return switch (mode) {
        case 0 -> { // 抖音
            final CustomWebView wv = webView;
            final String url = p_2.m(wv);
            if (url == null) {
                yield false;
            }

            if (!dialogShowing) {
                // Order matters: the live-control URL also contains the plain dashboard prefix, so
                // it reaches the next branch only when the basicInfoWrapFlow element is absent.
                if (url.contains("https://buyin.jinritemai.com/dashboard")
                        && p_2.f(wv, "//div[contains(@class,'index_module__basicInfoWrapFlow')]") != null) {
                    // A restriction notice on an otherwise loaded dashboard starts one sign-out
                    // and keeps reporting false.
                    if (p_2.f(wv, "//span[contains(text(),'带货权限受限')]") != null) {
                        if (!actionTaken) {
                            actionTaken = true;
                            exitAccount();
                        }
                        yield false;
                    }
                    yield true;
                }
                else if (url.contains("https://buyin.jinritemai.com/dashboard/live/control")
                        && p_2.f(wv, "//div[contains(@class,'content-layout-has-nav')]") != null) {
                    if (p_2.f(wv, "//div[contains(text(),'该账号电商权限尚未开通')]") != null) {
                        if (!actionTaken) {
                            actionTaken = true;
                            exitAccount();
                        }
                        yield false;
                    }
                    yield true;
                }
                else if (url.contains("https://www.douyinec.com")) { // 未登录，重定向到了导航页
                    p_2.o(wv, "https://buyin.jinritemai.com/mpa/account/login");
                    Logger.debug("DouyinXdLoginNet", "未登录，重定向到了导航页");
                    yield false;
                }
                else if (url.contains("https://buyin.jinritemai.com/mpa/account/login")
                        && p_2.f(wv, "//div[@class='daren-login-container--header']") != null) {
                    // 存在登录页头部元素，说明在登录页。
                    final p_2 iframeEl = p_2.f(wv, "//iframe[contains(@src,'https://open.douyin.com/qrconnect')]");
                    if (iframeEl != null) {
                        final String src = iframeEl.k("src");
                        if (src != null) {
                            p_2.o(wv, src);
                        }
                        Logger.debug("DouyinXdLoginNet", "未登录,在登录页");
                    }
                    yield false;
                }
                else if (url.contains("https://open.douyin.com/qrconnect")) {
                    final p_2 qrcodeEl = p_2.f(wv, "//img[@class='qr-image']");

                    if (qrcodeEl != null) {
                        final String src = qrcodeEl.l("src");
                        // For a src like "data:image/png;base64,AAAA", split(",")[1] is "AAAA",
                        // the bare payload showQrCode decodes.
                        if (src != null && src.contains(",")) {
                            Logger.debug("DouyinXdLoginNet", "checkLoginStatusImpl: " + src.split(",")[1]);
                            postQrCode(src.split(",")[1]);
                        }
                    }
                    // The call on the 'invalid active' element runs on every poll here, and its
                    // result is only logged.
                    Logger.debug("DouyinXdLoginNet", "Click QR code refresh Button: " + p_2.b(wv, "//div[contains(@class,'invalid active')]"));

                    yield false;
                }
                else {
                    Logger.debug("DouyinXdLoginNet", "登录页面未加载完毕");
                    yield false;
                }
            } else if (url.contains("https://compass.jinritemai.com/talent")) {
                if (p_2.f(wv, "//div[contains(@class,'userName-coat')]") != null) {
                    yield true;
                }
            }
            yield false;
        }

        default -> { // 小红书
            final CustomWebView wv = webView;

            final String url = p_2.m(wv);
            if (url == null) {
                yield false;
            }

            Logger.debug("XiaohongshuXdLogin", "WebPage Url: " + url);

            // Uses startsWith, unlike the other URL tests; success still needs the
            // user-info-wrapper element to be present.
            if (url.startsWith("https://ark.xiaohongshu.com/app-system/home")) {
                Logger.debug("XiaohongshuXdLogin", "已经登录了");

                final p_2 el = p_2.f(wv, "//div[contains(@class,'user-info-wrapper')]");
                yield el != null;
            }

            if (url.contains("https://customer.xiaohongshu.com/login")) {
                Logger.debug("XiaohongshuXdLogin", "未登录");

                // The XPath text keeps its leading and trailing spaces; when no element matches,
                // the image inside the login container is acted on before the QR image is looked
                // up.
                final p_2 el1 = p_2.f(wv, "//div[contains(text(),' APP扫一扫登录 ')]");
                if (el1 == null) {
                    Logger.debug("XiaohongshuXdLogin", "当前不是二维码登录，准备去点击二维码登录");

                    final p_2 el2 = p_2.f(wv, "//div[contains(@class,'beer-login-container')]//img");
                    StringJoiner.logWithValue("二维码登录按钮：", el2, "XiaohongshuXdLogin");

                    if (el2 != null) {
                        el2.a();
                    }
                }

                final p_2 el = p_2.f(wv, "//div[contains(@class,'beer-login-container')]//img[contains(@class,'css-1lhmg90')]");
                StringJoiner.logWithValue("二维码：", el, "XiaohongshuXdLogin");
                if (el != null) {
                    final String src = el.l("src");
                    if (src != null && src.contains(",")) {
                        postQrCode(src.split(",")[1]);
                    }
                }

                final p_2 el3 = p_2.f(wv, "//div[contains(text(),'二维码已过期，请重新生成')]");
                if (el3 != null) {
                    // This text() test is an exact match, spaces included.
                    p_2.b(wv, "//div[text()=' 返回重新扫描 ']");
                }

                yield false;
            } else if (url.contains("https://zhaoshang.xiaohongshu.com/seller-v2/shop-type")) {
                // The shop-type page with a subject-type heading means the account lacks the
                // needed setup; the sign-out chain waits up to 5 s and then 10 s for each next
                // element, and only on reaching the login module sends message 5 and re-arms
                // actionTaken.
                final p_2 el = p_2.f(wv, "//h2[contains(string(),'请选择主体类型')]");
                if (el != null) {
                    // 没有权限，点击退出
                    if (!actionTaken) {
                        Logger.debug("XiaohongshuXdLogin", "没有权限，该退出了");
                        actionTaken = true;
                        if (p_2.b(wv, "//div[@class='title-right-inner']")) {
                            final p_2 el4 = p_2.t(wv, "//a[contains(string(),'退出')]", 5_000L);
                            if (el4 != null) {
                                if (el4.a()) {
                                    final p_2 el5 = p_2.t(wv, "//div[contains(@class,'login-module-wrapper')]", 10_000L);
                                    if (el5 != null) {
                                        messageHandler.sendEmptyMessage(5);
                                        actionTaken = false;
                                    }
                                }
                            }
                        }
                    }

                    yield false;
                } else {
                    yield false;
                }
            } else if (url.contains("https://ark.xiaohongshu.com/app-catering/shop")) {
                // Not guarded by actionTaken, so message 5 may be sent on every poll while this
                // notice stays on the page.
                final p_2 el = p_2.f(wv, "//span[contains(string(),'本地生活商家端已全新升级')]");
                if (el != null) {
                    if (p_2.b(wv, "//span[contains(string(),'退出登录')]")) {
                        messageHandler.sendEmptyMessage(5);
                    }
                }

                yield false;
            } else {
                // Any other page is logged as a warning and reported as not logged in.
                Logger.warn("XiaohongshuXdLogin", "Unexpected URL: " + url);
                yield false;
            }
        }
        };
    }

    /**
     * Douyin sign-out used when the dashboard shows a restriction: the "退出" item is waited for up
     * to 2 s, then the confirm button up to 2 s; actionTaken is reset only when the confirm
     * element is found.
     */
    public void exitAccount() {
        final CustomWebView wv = webView;
        // 鼠标停留，弹开菜单
        final p_2 popEl = p_2.f(wv, "//div[contains(@class,'auxo-dropdown-trigger btn-item-role-exchange')]");
        StringJoiner.logWithValue("菜单栏: ", popEl, "DouyinXdLoginNet");
        if (popEl != null) {
            popEl.c(AppUtils.readDecryptedAsset(context, "common/general/mouseOverFromBody.bin"));
        }

        // 点击退出按钮
        final p_2 el1 = p_2.t(wv, "//div[text()='退出']", 2_000L);
        StringJoiner.logWithValue("退出按钮: ", el1, "DouyinXdLoginNet");
        if (el1 != null) {
            el1.a();
            // 点击确认退出。
            final p_2 el2 = p_2.t(wv, "//div[@class='auxo-modal-content']//span[text()='确定']", 2_000L);
            StringJoiner.logWithValue("确认退出: ", el2, "DouyinXdLoginNet");
            if (el2 != null) {
                el2.a();
                actionTaken = false;
            }
        }
    }
}
