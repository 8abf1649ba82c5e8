/*
 * Drives a live-control web page inside a 1-by-1 WebView and picks one of two page variants by
 * platform: 0 takes the first branch of each switch and any other value takes the second. The two
 * branches differ in start address, XPath details, script asset names and log tags. Once
 * createView has built the view, login blocks while it polls the page, and after that status
 * polling, comment reading, comment sending, muting and product promotion all act on that same
 * page. Product listing and promotion share the products cache, and getStreamingState keeps the
 * streaming flag between polls as an edge detector. Each branch carries its own copy of the logic,
 * so a change in one branch usually has to be made in the other as well.
 */
package app.kuaishou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.tencent.smtt.sdk.WebViewClient;

import androidx.activity.p_2;

import app.core3.AppUtils;
import app.core3.Logger;

import com.garrato.af_pub.webview.CustomWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import interactor.BaseInteractor;

/**
 * The context used throughout is inherited from BaseInteractor and is cast to Context for every
 * asset read and for building the view.
 */
public final class XiaohongshuInteractor extends BaseInteractor {
    /**
     * Set once in the constructor. 0 selects the first branch in every switch below, and every
     * other value, negatives included, falls to default.
     */
    public final int platform;

    /**
     * Set only by createView. Every page action here goes through this field, so createView
     * must run before login and the other calls.
     */
    public CustomWebView webView;

    /**
     * Cache of the last scraped product list. It is null until getCartProductsInfo or
     * promoteProductByProductId fills it, and onStreamingStatesChanged(2) and release reset it.
     */
    public ProductInfo[] products;

    /**
     * Becomes true on the first poll that reports live and goes back to false on the first poll
     * that does not. Because of this, getStreamingState logs and tries to close the ended-live
     * dialog only on those changes. A null script result leaves it unchanged.
     */
    public boolean streaming;

    /**
     * Only stores the platform. No view or page exists until createView is called.
     */
    public XiaohongshuInteractor(Context context, int platform) {
        super(context);

        this.platform = platform;
    }

    @Override
    public ProductInfo[] peekCartProductsInfo() {
        switch (platform) {
            case 0:
                return products;
            default:
                return products;
        }
    }

    @Override
    public void onStreamingStatesChanged(int status) {
        switch (platform) {
            case 0:
                if (status == 2) {
                    products = null;

                    streaming = false;
                }
                break;
            default:
                if (status == 2) {
                    streaming = false;

                    products = null;
                }
                break;
        }
    }

    @Override
    public View createView() {
        switch (platform) {
            case 0:
                if (webView == null) {
                    webView = new CustomWebView((Context) context, null, false);
                    webView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));

                    WebViewClient webViewClient = new InteractorWebViewClient(this, 2);
                    webView.setWebViewClient(webViewClient);
                    webView.loadUrl("https://redlive.xiaohongshu.com/live_center_control");
                }
                return webView;
            default:
                if (webView == null) {
                    webView = new CustomWebView((Context) context, null, false);
                    webView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));

                    WebViewClient webViewClient = new InteractorWebViewClient(this, 3);
                    webView.setWebViewClient(webViewClient);
                    webView.loadUrl("https://ark.xiaohongshu.com/live_center_control");
                }
                return webView;
        }
    }

    @Override
    public boolean login() {
        switch (platform) {
            case 0:
                Logger.debug("XiaohongshuTgInteractorNet", "[login]");
                long loginStTime = System.currentTimeMillis();
                while (true) {
                    // A null address skips both tests and falls through to the timeout test and
                    // the sleep.
                    String url = p_2.m(webView);

                    if (url != null) {
                        if (url.contains("https://redlive.xiaohongshu.com/live_center_control")) {
                            p_2 element = p_2.f(webView, "//div[@class='user-info']");
                            if (element != null) {
                                Logger.debug("XiaohongshuTgInteractorNet", "[login] 成功");
                                final String scriptFileName = "common/xiaohongshu/fetch_tg_living_status.bin";
                                // The script asset is read and run in the page only on success, so
                                // a failed or timed-out login never runs it.
                                String script = AppUtils.readDecryptedAsset((Context) context, scriptFileName);
                                p_2.d(webView, script);
                                return true;
                            }
                        }
                        if (url.contains("https://redlive.xiaohongshu.com/live_login")) {
                            p_2 element = p_2.f(webView, "//div[@class='login']");
                            if (element != null) {
                                Logger.debug("XiaohongshuTgInteractorNet", "[login] 失败");
                                return false;
                            }
                        }
                    }

                    long now = System.currentTimeMillis();
                    // Elapsed time is measured from the entry timestamp, so the limit covers the
                    // whole call, not a single check; 30 * 1000 is 30000 ms.
                    final int timeoutMs = 30 * 1000;
                    if (now - loginStTime >= timeoutMs) {
                        // 超时认为登录失败
                        return false;
                    }

                    // The sleep comes after the timeout test, so the last check is not followed by
                    // an extra wait.
                    AppUtils.sleep(1000);
                }
            default:
                Logger.debug("XiaohongshuXdInteractorNet", "[login]");
                long loginStTime2 = System.currentTimeMillis();
                while (true) {
                    String url = p_2.m(webView);

                    if (url != null) {
                        if (url.contains("https://ark.xiaohongshu.com/live_center_control")) {
                            p_2 element = p_2.f(webView, "//div[contains(@class,'user-info-wrapper')]");
                            if (element != null) {
                                Logger.debug("XiaohongshuXdInteractorNet", "[login] 成功");
                                // 设置 information-card-tool-guide 标记
                                final String guideScript = "(function(){localStorage.setItem('information-card-tool-guide', 1);return {success:true}})()";
                                p_2.d(webView, guideScript);
                                final String scriptFileName = "common/xiaohongshu/fetch_xd_living_status.bin";
                                String script = AppUtils.readDecryptedAsset((Context) context, scriptFileName);
                                p_2.d(webView, script);
                                return true;
                            }
                        }
                        if (url.contains("https://customer.xiaohongshu.com/login")) {
                            // The class is matched with contains(), so extra classes on the
                            // container still count. The first branch uses an exact class match
                            // for its login div instead.
                            p_2 element = p_2.f(webView, "//div[contains(@class,'beer-login-container')]");
                            if (element != null) {
                                Logger.debug("XiaohongshuXdInteractorNet", "[login] 失败");
                                return false;
                            }
                        }
                    }

                    long now = System.currentTimeMillis();
                    final int timeoutMs = 30 * 1000;
                    if (now - loginStTime2 >= timeoutMs) {
                        // 超时认为登录失败
                        return false;
                    }

                    AppUtils.sleep(1000);
                }
        }
    }

    @Override
    public int getStreamingState() {
        switch (platform) {
            case 0:
                String getLivingStatusScript = AppUtils.readDecryptedAsset((Context) context, "common/xiaohongshu/get_xd_living_status.bin");
                JSONObject json = p_2.d(webView, getLivingStatusScript);
                if (json == null) {
                    return 3;
                }
                // Any true reply returns 1 at once. The flag is set and a start is logged only on
                // the first such reply.
                if (json.optBoolean("value")) {
                    if (!streaming) {
                        streaming = true;
                        Logger.debug("XiaohongshuTgInteractorNet", "[getStreamingState] 直播开始");
                    }
                    return 1;
                }
                if (streaming) {
                    streaming = false;
                    Logger.debug("XiaohongshuTgInteractorNet", "[getStreamingState] 直播结束");
                    // The dialog is searched for only on the change from live to ended. If a
                    // heading containing that text is found, the close span is clicked.
                    String findLivingClosedModalCloseBtn = "//h6[contains(string(), '直播已结束')]";
                    p_2 element = p_2.f(webView, findLivingClosedModalCloseBtn);
                    if (element != null) {
                        String modalCloseXpath = "//span[contains(@class,'d-modal-close')]";
                        // The click result is ignored, and the method returns 2 whether or not the
                        // dialog closed.
                        p_2.b(webView, modalCloseXpath);
                    }
                }
                return 2;
            default:
                String getLivingStatusScript2 = AppUtils.readDecryptedAsset((Context) context, "common/xiaohongshu/get_xd_living_status.bin");
                JSONObject json2 = p_2.d(webView, getLivingStatusScript2);
                if (json2 == null) {
                    return 3;
                }
                if (json2.optBoolean("value")) {
                    if (!streaming) {
                        streaming = true;
                        Logger.debug("XiaohongshuXdInteractorNet", "[getStreamingState] 直播开始");
                    }
                    return 1;
                }
                if (streaming) {
                    streaming = false;
                    Logger.debug("XiaohongshuXdInteractorNet", "[getStreamingState] 直播结束");
                    String findLivingClosedModalCloseBtn = "//h6[contains(string(), '直播已结束')]";
                    p_2 element = p_2.f(webView, findLivingClosedModalCloseBtn);
                    if (element != null) {
                        String modalCloseXpath = "//span[contains(@class,'d-modal-close')]";
                        p_2.b(webView, modalCloseXpath);
                    }
                }
                return 2;
        }
    }

    @Override
    public ProductInfo[] getCartProductsInfo() {
        switch (platform) {
            case 0:
                try {
                    products = scrapeProductList();
                } catch (Exception ex) {
                    Logger.errorWithException("XiaohongshuTgInteractorNet", "[getCartProductsInfo] 获取商品信息失败: ", ex);
                }
                return products;
            default:
                try {
                    products = scrapeProductListXd();
                } catch (Exception ex) {
                    Logger.errorWithException("XiaohongshuXdInteractorNet", "[getCartProductsInfo] 获取商品信息失败: ", ex);
                }
                return products;
        }
    }

    @Override
    public boolean muteLiveRoomAudience(String nickname) {
        switch (platform) {
            case 0:
                Logger.debug("XiaohongshuTgInteractorNet", "[muteLiveRoomAudience] 禁言：" + nickname);
                boolean success = false;
                // 定位指定用户评论: class="comment-list-item" 下文本为 "nickname: " 的 span
                String userCommentXpath = "//div[@class='comment-list-item']//span[text()='" + nickname + ": " + "']";
                p_2[] commentList = p_2.j(webView, userCommentXpath, true, 1);
                if (commentList != null) {
                    p_2 element = commentList[0];
                    Logger.debug("XiaohongshuTgInteractorNet", "[muteLiveRoomAudience] 找到用户弹幕：" + element);
                    element.c(AppUtils.readDecryptedAsset((Context) context, "common/general/mouseEnter.bin"));
                    // 定位 div class="comment-icon-list" 包含 div 的第二个 span
                    String shutUpBtnXpath = ".//ancestor::div[@class='comment-list-item']//div[contains(@class,'comment-icon-list')]//span[2]";
                    p_2 shutUpBtn = element.h(webView, shutUpBtnXpath);
                    Logger.debug("XiaohongshuTgInteractorNet", "禁言按钮： " + shutUpBtn);
                    if (shutUpBtn != null) {
                        success = shutUpBtn.a();
                        element.c(AppUtils.readDecryptedAsset((Context) context, "common/general/mouseLeave.bin"));
                    }
                }
                Logger.debug("XiaohongshuTgInteractorNet", "[muteLiveRoomAudience] 禁言结果: " + success);
                return success;
            default:
                Logger.debug("XiaohongshuXdInteractorNet", "[muteLiveRoomAudience] 禁言：" + nickname);
                boolean success2 = false;
                // 定位指定用户评论: class="comment-list-item" 下文本为 "nickname: " 的 span
                String userCommentXpath2 = "//div[@class='comment-list-item']//span[text()='" + nickname + ": " + "']";
                p_2[] commentList2 = p_2.j(webView, userCommentXpath2, true, 1);
                if (commentList2 != null) {
                    p_2 element = commentList2[0];
                    Logger.debug("XiaohongshuXdInteractorNet", "[muteLiveRoomAudience] 找到用户弹幕：" + element);
                    element.c(AppUtils.readDecryptedAsset((Context) context, "common/general/mouseEnter.bin"));
                    // 定位 div class="comment-icon-list" 包含 div 的第二个 span
                    String shutUpBtnXpath2 = ".//ancestor::div[@class='comment-list-item']//div[contains(@class,'comment-icon-list')]//span[2]";
                    p_2 shutUpBtn = element.h(webView, shutUpBtnXpath2);
                    Logger.debug("XiaohongshuXdInteractorNet", "禁言按钮： " + shutUpBtn);
                    if (shutUpBtn != null) {
                        success2 = shutUpBtn.a();
                        element.c(AppUtils.readDecryptedAsset((Context) context, "common/general/mouseLeave.bin"));
                    }
                }
                Logger.debug("XiaohongshuXdInteractorNet", "[muteLiveRoomAudience] 禁言结果: " + success2);
                return success2;
        }
    }

    @Override
    public boolean sendInteractionMessage(String textToSend) {
        switch (platform) {
            case 0:
                // 注意直播评论最大40字
                boolean sent = false;
                if (textToSend.length() > 40) {
                    // substring keeps the characters at indexes 0 to 39.
                    textToSend = textToSend.substring(0, 40);
                }
                // Targets a span whose text is '0' inside the textarea's max-length suffix, which
                // is the counter while the box holds no text.
                String inputFinishXpath = "//div[contains(@class,'comment-input')]//div[contains(@class,'d-textarea-suffix-maxlength')]//span[text()='0']";
                p_2 inputFinishTargetElement = p_2.t(webView, inputFinishXpath, 3000);
                String textareaXpath = "//div[contains(@class,'comment-input')]//textarea";
                // Looked up before the counter test so that the same element serves both the fill
                // path and the clear path.
                p_2 textareaElement = p_2.f(webView, textareaXpath);
                if (inputFinishTargetElement != null) {
                    if (textareaElement != null) {
                        if (textareaElement.n(textToSend)) {
                            String sendXpath = "//div[contains(@class,'comment-input')]//button";
                            if (p_2.b(webView, sendXpath)) {
                                sent = true;
                                Logger.debug("XiaohongshuTgInteractorNet", "[sendInteractionMessage] 发送弹幕成功：" + textToSend);
                                return sent;
                            }
                        }
                    }
                } else {
                    // When the counter is not at zero, the box is cleared instead of sent, which
                    // gives a later call a chance to see it at zero. This call still returns
                    // false.
                    if (textareaElement != null) {
                        textareaElement.n("");// 清空输入框
                    }
                }
                Logger.error("XiaohongshuTgInteractorNet", "[sendInteractionMessage] 发送弹幕失败：" + textToSend);
                return sent;
            default:
                // 注意直播评论最大40字
                boolean sent2 = false;
                if (textToSend.length() > 40) {
                    textToSend = textToSend.substring(0, 40);
                }
                String inputFinishXpath2 = "//div[contains(@class,'comment-input')]//div[contains(@class,'d-textarea-suffix-maxlength')]//span[text()='0']";
                p_2 inputFinishTargetElement2 = p_2.t(webView, inputFinishXpath2, 3000);
                String textareaXpath2 = "//div[contains(@class,'comment-input')]//textarea";
                p_2 textareaElement2 = p_2.f(webView, textareaXpath2);
                if (inputFinishTargetElement2 != null) {
                    if (textareaElement2 != null) {
                        if (textareaElement2.n(textToSend)) {
                            String sendXpath = "//div[contains(@class,'comment-input')]//button";
                            if (p_2.b(webView, sendXpath)) {
                                sent2 = true;
                                Logger.debug("XiaohongshuXdInteractorNet", "[sendInteractionMessage] 发送弹幕成功：" + textToSend);
                                return sent2;
                            }
                        }
                    }
                } else {
                    if (textareaElement2 != null) {
                        textareaElement2.n("");// 清空输入框
                    }
                }
                Logger.error("XiaohongshuXdInteractorNet", "[sendInteractionMessage] 发送弹幕失败：" + textToSend);
                return sent2;
        }
    }

    @Override
    public RoomMessage[] fetchRoomMessages() {
        switch (platform) {
            case 0:
                String scriptFileName = "common/xiaohongshu/get_xd_room_msg.bin";
                String script = AppUtils.readDecryptedAsset((Context) context, scriptFileName);
                // The script asset is read through AppUtils on every call.
                JSONObject json = p_2.d(webView, script);
                //noinspection rawtypes
                ArrayList arrayList = new ArrayList();
                if (json != null) {
                    // A null reply, or a missing or non-array "value", leaves the list empty,
                    // which ends in a null result below.
                    JSONArray array = json.optJSONArray("value");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject msg = array.optJSONObject(i);
                            if (msg != null) {
                                String type = msg.optString("type");
                                JSONObject audience = msg.optJSONObject("audience");
                                // An entry naming no viewer is skipped; the rest of the batch is still read.
                                if (audience == null) {
                                    continue;
                                }
                                //noinspection DataFlowIssue
                                String authorName = audience.optString("name");

                                String text = msg.optString("comment");
                                switch (type) {
                                    case "join":
                                        // 进场
                                        arrayList.add(new RoomMessage(authorName, 2, text));
                                        Logger.debug("XiaohongshuTgInteractorNet", "[fetchRoomMessages] 进入直播间:" + authorName);
                                        break;
                                    case "text":
                                        // 弹幕
                                        arrayList.add(new RoomMessage(authorName, 1, text));
                                        Logger.debug("XiaohongshuTgInteractorNet", "[fetchRoomMessages] 新弹幕:" + authorName + ": " + text);
                                        break;
                                    case "like":
                                        // 点赞
                                        arrayList.add(new RoomMessage(authorName, 4, text));
                                        Logger.debug("XiaohongshuTgInteractorNet", "[fetchRoomMessages] 点赞:" + authorName);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
                // An empty batch is returned as null, not as an empty array, so callers must check
                // for null.
                RoomMessage[] roomMessages = !arrayList.isEmpty() ? (RoomMessage[]) arrayList.toArray(new RoomMessage[0]) : null;
                return roomMessages;
            default:
                String scriptFileName2 = "common/xiaohongshu/get_xd_room_msg.bin";
                String script2 = AppUtils.readDecryptedAsset((Context) context, scriptFileName2);
                JSONObject json2 = p_2.d(webView, script2);
                //noinspection rawtypes
                ArrayList arrayList2 = new ArrayList();
                if (json2 != null) {
                    JSONArray array = json2.optJSONArray("value");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject msg = array.optJSONObject(i);
                            if (msg != null) {
                                String type = msg.optString("type");
                                JSONObject audience = msg.optJSONObject("audience");
                                // An entry naming no viewer is skipped; the rest of the batch is still read.
                                if (audience == null) {
                                    continue;
                                }
                                //noinspection DataFlowIssue
                                String authorName = audience.optString("name");

                                String text = msg.optString("comment");
                                switch (type) {
                                    case "join":
                                        // 进场
                                        arrayList2.add(new RoomMessage(authorName, 2, text));
                                        Logger.debug("XiaohongshuXdInteractorNet", "[fetchRoomMessages] 进入直播间:" + authorName);
                                        break;
                                    case "text":
                                        // 弹幕
                                        arrayList2.add(new RoomMessage(authorName, 1, text));
                                        Logger.debug("XiaohongshuXdInteractorNet", "[fetchRoomMessages] 新弹幕:" + authorName + ": " + text);
                                        break;
                                    case "like":
                                        // 点赞
                                        arrayList2.add(new RoomMessage(authorName, 4, text));
                                        Logger.debug("XiaohongshuXdInteractorNet", "[fetchRoomMessages] 点赞:" + authorName);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
                RoomMessage[] roomMessages2 = !arrayList2.isEmpty() ? (RoomMessage[]) arrayList2.toArray(new RoomMessage[0]) : null;
                return roomMessages2;
        }
    }

    @Override
    public boolean promoteProductByPosition(int position) {
        switch (platform) {
            case 0:
                Logger.debug("XiaohongshuTgInteractorNet", "[promoteProductByPosition] 开始讲解指定位置商品，position:：" + position);
                boolean success = promoteByPositionTg(position);
                Logger.debug("XiaohongshuTgInteractorNet", "[promoteProductByPosition] 讲解结果：" + (success ? "成功" : "失败"));
                return success;
            default:
                Logger.debug("XiaohongshuXdInteractorNet", "[promoteProductByPosition] 开始讲解指定位置商品，position:：" + position);
                boolean success2 = promoteByPositionXd(position);
                Logger.debug("XiaohongshuXdInteractorNet", "[promoteProductByPosition] 讲解结果：" + (success2 ? "成功" : "失败"));
                return success2;
        }
    }

    @Override
    public boolean promoteProductByProductId(String productId) {
        switch (platform) {
            case 0:
                Logger.debug("XiaohongshuTgInteractorNet", "[promoteProductByProductId] 讲解商品：" + productId);

                // The list is loaded here when empty, because the random fallback below needs its
                // length. After onStreamingStatesChanged(2) this reloads it.
                if (products == null || products.length == 0) {
                    Logger.debug("XiaohongshuTgInteractorNet", "[promoteProductByProductId] productList为空，开始获取商品列表");
                    // getCartProductsInfo can return null when scraping throws and nothing was
                    // cached before; the length checks below handle that case.
                    products = getCartProductsInfo();
                }

                boolean success = false;
                if (productId != null && !productId.isEmpty()) {
                    String endProductBtnXpath = "//span[contains(string(),'" + productId + "')]/" + "ancestor::tr//div[contains(@class,'more-operation')]//div[text()='结束讲解']";
                    p_2 endProductBtn = p_2.f(webView, endProductBtnXpath);
                    if (endProductBtn != null) {
                        // The click result is ignored. Ending the row's current promotion only has
                        // to happen before the promote button is looked up.
                        endProductBtn.a();
                    }
                    String promotedBtnXpath = "//span[contains(string(),'" + productId + "')]/" + "ancestor::tr//div[contains(@class,'more-operation')]//div[text()='讲解']";
                    p_2 promotedBtn = p_2.t(webView, promotedBtnXpath, 5000);
                    if (promotedBtn != null) {
                        success = promotedBtn.a();
                    } else {
                        // 未找到讲解按钮，使用随机讲解
                        Logger.debug("XiaohongshuTgInteractorNet", "[handlePromoteById]: 未找到讲解按钮， 使用随机讲解");
                        if (products != null && products.length != 0) {
                            // A new Random per call picks a 1-based position, 1 to length.
                            int position = new Random().nextInt(products.length) + 1;
                            success = promoteByPositionTg(position);
                        }
                    }
                } else {
                    // 随机讲解
                    if (products != null && products.length != 0) {
                        int position = new Random().nextInt(products.length) + 1;
                        success = promoteByPositionTg(position);
                    }
                }

                Logger.debug("XiaohongshuTgInteractorNet", "[promoteProductByProductId] 讲解结果：" + (success ? "成功" : "失败"));
                return success;
            default:
                Logger.debug("XiaohongshuXdInteractorNet", "[promoteProductByProductId] 讲解商品：" + productId);

                if (products == null || products.length == 0) {
                    Logger.debug("XiaohongshuXdInteractorNet", "[promoteProductByProductId] productList为空，开始获取商品列表");
                    products = getCartProductsInfo();
                }

                boolean success2 = false;
                if (productId != null && !productId.isEmpty()) {
                    String endProductBtnXpath = "//span[contains(string(),'" + productId + "')]/" + "ancestor::tr//div[contains(@class,'more-operation')]//div[text()='结束讲解']";
                    p_2 endProductBtn = p_2.f(webView, endProductBtnXpath);
                    if (endProductBtn != null) {
                        endProductBtn.a();
                    }
                    String promotedBtnXpath = "//span[contains(string(),'" + productId + "')]/" + "ancestor::tr//div[contains(@class,'more-operation')]//div[text()='讲解']";
                    p_2 promotedBtn = p_2.t(webView, promotedBtnXpath, 5000);
                    if (promotedBtn != null) {
                        success2 = promotedBtn.a();
                    } else {
                        // 未找到讲解按钮，使用随机讲解
                        Logger.debug("XiaohongshuXdInteractorNet", "[handlePromoteById]: 未找到讲解按钮， 使用随机讲解");
                        if (products != null && products.length != 0) {
                            // For a cache of 5 products, nextInt(5) gives 0 to 4, so the position
                            // sent is 1 to 5.
                            int position = new Random().nextInt(products.length) + 1;
                            success2 = promoteByPositionXd(position);
                        }
                    }
                } else {
                    // 随机讲解
                    if (products != null && products.length != 0) {
                        int position = new Random().nextInt(products.length) + 1;
                        success2 = promoteByPositionXd(position);
                    }
                }

                Logger.debug("XiaohongshuXdInteractorNet", "[promoteProductByProductId] 讲解结果：" + (success2 ? "成功" : "失败"));
                return success2;
        }
    }

    // FIXME：平台特有
    public ProductInfo[] scrapeProductList() {
        // Reads every tr row with class rowCommon. Each row gives a name from the title div and an
        // id from the span containing 商品ID. The id text is split on ": " and the second part is
        // kept, so "商品ID: 88" yields "88". A row whose lookups return null, or whose text has no
        // ": ", throws; it is logged and skipped while the other rows are still read. The result
        // can therefore be shorter than the row count. No rows gives an empty array, never null.
        ArrayList list = new ArrayList();
        p_2[] productsElements = p_2.j(webView, "//tr[contains(@class,'rowCommon')]", false, 200);

        if (productsElements != null && productsElements.length != 0) {
            Iterator iterator2 = Arrays.asList(productsElements).iterator();

            while (iterator2.hasNext()) {
                p_2 productElement = (p_2) iterator2.next();

                try {
                    String nameXPath = ".//div[@data-track='live_control_store_title']";
                    p_2 nameElement = productElement.h(webView, nameXPath);
                    String productName = nameElement.l("textContent");
                    Logger.debug("XiaohongshuTgInteractorNet", "name: " + productName);
                    String idXPath = ".//div[contains(@class,'goods-title')]//span[contains(string(),'商品ID')]";
                    p_2 idElement = productElement.h(webView, idXPath);
                    String[] idParts = idElement.l("textContent").split(": ");
                    // Index 1 is the text after the first ": ". A text with more separators keeps
                    // only the part between the first and the second.
                    String productId = idParts[1];
                    Logger.debug("XiaohongshuTgInteractorNet", "id: " + productId);
                    list.add(new ProductInfo(productName, productId));
                } catch (Exception ex) {
                    Logger.errorWithException("XiaohongshuTgInteractorNet", "解析商品信息失败", ex);
                }
            }
            ProductInfo[] products = (ProductInfo[]) list.toArray(new ProductInfo[0]);
            return products;
        }

        return new ProductInfo[0];
    }

    // FIXME：平台特有
    public ProductInfo[] scrapeProductListXd() {
        // Walks the rows the same way as scrapeProductList. Only the title's data-track value and
        // the log tag differ.
        ArrayList list = new ArrayList();
        p_2[] productsElements = p_2.j(webView, "//tr[contains(@class,'rowCommon')]", false, 200);

        if (productsElements != null && productsElements.length != 0) {
            Iterator iterator2 = Arrays.asList(productsElements).iterator();

            while (iterator2.hasNext()) {
                p_2 productElement = (p_2) iterator2.next();

                try {
                    String nameXPath = ".//div[@data-track='live_center_control_store_title']";
                    p_2 nameElement = productElement.h(webView, nameXPath);
                    String productName = nameElement.l("textContent");
                    Logger.debug("XiaohongshuXdInteractorNet", "name: " + productName);
                    String idXPath = ".//div[contains(@class,'goods-title')]//span[contains(string(),'商品ID')]";
                    p_2 idElement = productElement.h(webView, idXPath);
                    String[] idParts = idElement.l("textContent").split(": ");
                    String productId = idParts[1];
                    Logger.debug("XiaohongshuXdInteractorNet", "id: " + productId);
                    list.add(new ProductInfo(productName, productId));
                } catch (Exception ex) {
                    Logger.errorWithException("XiaohongshuXdInteractorNet", "解析商品信息失败", ex);
                }
            }
            ProductInfo[] products = (ProductInfo[]) list.toArray(new ProductInfo[0]);
            return products;
        }

        return new ProductInfo[0];
    }

    /**
     * Works on the row whose input placeholder equals the position, so position 3 matches
     * placeholder '3'. If that row shows an end button, it is clicked first and its result is
     * ignored. The promote button is then waited for up to 2000 and clicked. The return value is
     * the click result, or false when no promote button appears in time.
     */
    public boolean promoteByPositionTg(int position) {
        // 取消讲解
        String cancelProductBtnXpath = "//tr//input[@placeholder='" + position + "']/" + "ancestor::tr//div[contains(@class,'more-operation')]//div[text()='结束讲解']";
        p_2 cancelProductBtn = p_2.f(webView, cancelProductBtnXpath);
        if (cancelProductBtn != null) {
            Logger.debug("XiaohongshuTgInteractorNet", "[handlePromoteByPosition]: 先点击取消讲解");
            cancelProductBtn.a();
        }

        // 讲解
        String promotePositionXPath = "//tr//input[@placeholder='" + position + "']/" + "ancestor::tr//div[contains(@class,'more-operation')]//div[text()='讲解']";
        // This wait is shorter than the 5000 used when promoting by id.
        p_2 promotedBtn = p_2.t(webView, promotePositionXPath, 2000);
        boolean result;

        if (promotedBtn != null) {
            result = promotedBtn.a();
        } else {
            Logger.debug("XiaohongshuTgInteractorNet", "[handlePromoteByPosition]: 未找到讲解按钮");
            result = false;
        }

        return result;
    }

    /**
     * Same steps as promoteByPositionTg; only the log tag differs.
     */
    public boolean promoteByPositionXd(int position) {
        // 取消讲解
        String cancelProductBtnXpath = "//tr//input[@placeholder='" + position + "']/" + "ancestor::tr//div[contains(@class,'more-operation')]//div[text()='结束讲解']";
        p_2 cancelProductBtn = p_2.f(webView, cancelProductBtnXpath);
        if (cancelProductBtn != null) {
            Logger.debug("XiaohongshuXdInteractorNet", "[handlePromoteByPosition]: 先点击取消讲解");
            cancelProductBtn.a();
        }

        // 讲解
        String promotePositionXPath = "//tr//input[@placeholder='" + position + "']/" + "ancestor::tr//div[contains(@class,'more-operation')]//div[text()='讲解']";
        p_2 promotedBtn = p_2.t(webView, promotePositionXPath, 2000);
        boolean result;

        if (promotedBtn != null) {
            result = promotedBtn.a();
        } else {
            Logger.debug("XiaohongshuXdInteractorNet", "[handlePromoteByPosition]: 未找到讲解按钮");
            result = false;
        }

        return result;
    }

    @Override
    public void release() {
        switch (platform) {
            case 0:
                AppUtils.destroyWebView(webView);
                products = null;
                streaming = false;
                break;
            default:
                AppUtils.destroyWebView(webView);
                streaming = false;
                products = null;
                break;
        }
    }
}
