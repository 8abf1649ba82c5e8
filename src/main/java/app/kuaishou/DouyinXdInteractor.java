/*
 * Automates a seller's live session through two web views built by createView, one on the
 * live-control page and one on the talent page, running asset scripts and XPath lookups against
 * them through p_2. createView must run before the other methods, since every query targets those
 * two fields, and release destroys and clears them. login polls both pages for their logged-in
 * markers, and fetchRoomMessages reads room events from the talent view. The product methods share
 * the productList cache: getCartProductsInfo and promoteProductByProductId refill it, while
 * peekCartProductsInfo only reads it. Product positions are 1-based and are matched against the
 * value input inside each goods item.
 */
package app.kuaishou;

import interactor.BaseInteractor;

import app.text.StringJoiner;

import app.core3.Logger;
import app.core3.AppUtils;

import app.ui.TaskRunnable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.p_2;

import com.garrato.af_pub.webview.CustomWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DouyinXdInteractor
        extends BaseInteractor {
    @Override
    public final void release() {
        // Destroying and nulling both views also ends a running login loop, and it lets a later
        // createView build fresh views.
        AppUtils.destroyWebView(talentWebView);
        AppUtils.destroyWebView(liveControlWebView);
        talentWebView = null;
        liveControlWebView = null;
    }

    // region 接口方法

    @Override
    public final RoomMessage[] fetchRoomMessages() {
        // The asset script's result is read as a JSON object whose "value" array holds one object
        // per event; a null result or a missing array yields no messages.
        var jsCode = AppUtils.readDecryptedAsset((Context) this.context,
                "common/douyin/get_xd_room_msg.bin");
        var ret = p_2.d(this.talentWebView, jsCode);

        ArrayList<RoomMessage> roomMessages = new ArrayList<>();
        if (ret != null) {
            var items = ret.optJSONArray("value");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (item == null)
                        continue;

                    String type = item.optString("type");
                    JSONObject audience = item.optJSONObject("audience");
                    // An item without an "audience" object is skipped; reading it throws here, which
                    // ends the whole poll instead of skipping that item.
                    if (audience == null)
                        continue;
                    String nickname = audience.optString("name");
                    String comment = item.optString("comment");

                    // Event types map to RoomMessage codes: "join" to 2, "like" to 4 and "text" to
                    // 1, and any other type is dropped. The comment field is kept for all three
                    // and is "" when absent, since optString returns "".
                    switch (type) {
                        case "join": {
                            roomMessages.add(new RoomMessage(nickname, 2, comment));
                            Logger.debug("DouyinXdInteractorNet",
                                    "[fetchRoomMessages] 进入直播间:" + nickname);
                            break;
                        }
                        case "like": {
                            roomMessages.add(new RoomMessage(nickname, 4, comment));
                            Logger.debug("DouyinXdInteractorNet",
                                    "[fetchRoomMessages] 点赞:" + nickname);
                            break;
                        }
                        case "text": {
                            roomMessages.add(new RoomMessage(nickname, 1, comment));
                            Logger.debug("DouyinXdInteractorNet",
                                    "[fetchRoomMessages] 新弹幕:" + nickname + ": " + comment);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }

        // Returns null, not an empty array, when no event was kept.
        return !roomMessages.isEmpty() ? roomMessages.toArray(new RoomMessage[0]) : null;
    }

    @Override
    public final ProductInfo[] getCartProductsInfo() {
        Logger.debug("DouyinXdInteractorNet", "[getCartProductsInfo]");

        ProductInfo[] productInfos = null;

        // The cache is replaced even when the fetch times out and yields null, so a later peek
        // also returns null. Any exception is logged and reported as null.
        try {
            // 获取商品列表
            productList = fetchProductList();
            // 解析商品信息
            productInfos = parseProductList(productList);
        } catch (Exception e) {
            Logger.errorWithException("DouyinXdInteractorNet",
                    "[getCartProductsInfo] 获取商品信息失败: ", e);
        }

        return productInfos;
    }

    // 解析商品列表JSON为ProductInfo数组
    public static ProductInfo[] parseProductList(JSONArray list) {
        // Null or empty input returns null, but a list whose items are all rejected returns an
        // empty array.
        if ((list == null) || (list.length() == 0))
            return null;

        ArrayList<ProductInfo> productInfos = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null)
                continue;

            String productName = item.optString("title");
            String productId = item.optString("product_id");

            // optString yields "" for a missing key, so items lacking a title or a product_id are
            // skipped.
            if (productName.isEmpty() || productId.isEmpty())
                continue;

            productInfos.add(
                    new ProductInfo(productName, productId));
            Logger.debug("DouyinXdInteractorNet",
                    "商品信息: " + productName + " (ID: " + productId + ")");
        }

        return productInfos.toArray(new ProductInfo[0]);
    }

    @Override
    public final View createView() {
        var context = (Context) this.context;

        // Each web view gets height 0 with weight 1, so the two views split the column evenly. A
        // view is created and added only when its field is null, so a second call returns a layout
        // without the views already built.
        var linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // region LiveControl
        if (this.liveControlWebView == null) {
            liveControlWebView = new CustomWebView(context, null, false);
            // 设置权重为1（占满剩余空间）
            var liveControlParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,  // 高度设为0，通过权重分配
                    1.0f // 权重1.0
            );
            liveControlWebView.setLayoutParams(liveControlParams);
            liveControlWebView.loadUrl("https://buyin.jinritemai.com/dashboard/live/control");
            linearLayout.addView(liveControlWebView);
        }
        // endregion

        // region Talent
        if (this.talentWebView == null) {
            this.talentWebView = new CustomWebView(context, null, false);
            // 设置权重为1（占满剩余空间）
            var talentParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,  // 高度设为0，通过权重分配
                    1.0f // 权重1.0
            );
            this.talentWebView.setLayoutParams(talentParams);
            this.talentWebView.loadUrl("https://compass.jinritemai.com/talent");
            linearLayout.addView(this.talentWebView);
        }
        // endregion

        return linearLayout;
    }

    // DouyinLive 电商直播 - 获取直播状态 1:直播开始了；2:直播结束了；3:枚举错误；
    @Override
    public final int getStreamingState() {
        // Checks run in order. The "live now" header marker returns 1. The "live has ended" text
        // first runs the close-dialog asset script on the live-control view and returns 2. A
        // prompt to use a live plan before going live also returns 2. Anything else is logged and
        // returns 3.
        if (null != p_2.f(this.liveControlWebView,
                "//div[contains(@class,'navHeader')]//span[contains(text(),'直播中')]"))
            return 1;

        // 检测到直播结束状态，主动关闭
        if (null != p_2.f(this.liveControlWebView,
                "//div[text()='直播已结束']")) {
            var injectJsCode = AppUtils.readDecryptedAsset((Context) this.context,
                    "common/douyin/douyin_xd_close_streaming_dialog.bin");
            p_2.d(this.liveControlWebView, injectJsCode);
            return 2;
        }


        if (null != p_2.f(this.liveControlWebView,
                "//div[text()='开播前请使用直播计划']"))
            return 2;

        Logger.debug("DouyinXdInteractorNet", "[getStreamingState] 错误");
        return 3;
    }

    @Override
    public final boolean login() {
        Logger.debug("DouyinXdInteractorNet", "[login - 执行登录方法]");
        // Polls about once a second for up to 30 s. It returns false at once if either web view is
        // null, including when release clears them during the wait.
        var startTime = System.currentTimeMillis();
        while ((liveControlWebView != null) && (talentWebView != null)) {
            // A localStorage flag is set on the live-control page on every pass, before its URL is
            // read.
            p_2.d(this.liveControlWebView,
                    "(function(){localStorage.setItem('$live_videos_guide_popover', 1);return{success:true}})()");

            var url = p_2.m(this.liveControlWebView);
            StringJoiner.logWithValue("[检查 xd 的登录状态]", url, "DouyinXdInteractorNet");
            if (url != null) {
                // The second contains covers the first, so any URL under the dashboard path
                // passes. The non-short-circuit & still runs the XPath lookup when the URL check
                // fails.
                var isAtOk = (url.contains("https://buyin.jinritemai.com/dashboard/live/control"))
                        || url.contains("https://buyin.jinritemai.com/dashboard");

                var isOk = isAtOk & (null != p_2.f(liveControlWebView,
                        "//span[contains(@class,'btn-item-role-exchange-name__title')]"));
                if (isOk) {
                    Logger.debug("DouyinXdInteractorNet", "[登录] 抖音小店后台已经登录");
                    // The talent page is checked only after the live-control page passes, so both
                    // must pass in the same pass to return true.
                    url = p_2.m(talentWebView);
                    StringJoiner.logWithValue("[检查 lp 的登录状态]", url, "DouyinXdInteractorNet");
                    if (url != null) {
                        var isAtOk2 = url.contains("https://compass.jinritemai.com/talent");
                        var isOk2 = isAtOk2 & (null != p_2.f(this.talentWebView,
                                "//div[contains(@class,'userCenter')]"));
                        if (isOk2) {
                            Logger.debug("DouyinXdInteractorNet", "[登录] 抖音罗盘已经登录");
                            Logger.debug("DouyinXdInteractorNet", "[login] 登录成功");
                            return true;
                        }
                        Logger.debug("DouyinXdInteractorNet", "[登录] 抖音罗盘未登录");
                    }
                } else
                    Logger.debug("DouyinXdInteractorNet", "[登录] 抖音小店后台未登录");
            }
            // With fast lookups, passes run at roughly 0 s, 1 s, 2 s and so on, and the first
            // check made after 30 s have elapsed stops the loop before another sleep.
            if (System.currentTimeMillis() - startTime >= 30 * 1000)
                break;
            AppUtils.sleep(1000);
        }

        return false;
    }

    @Override
    public final boolean muteLiveRoomAudience(String nickname) {
        // Returns true only when the final confirm-button step returns true. The nickname is
        // matched as a substring, and only the first element returned is used.
        boolean result = false;
        StringJoiner.logWithValue("[muteLiveRoomAudience] 禁言：",
                nickname,
                "DouyinXdInteractorNet");

        // 查找用户评论，直接使用用户名匹配
        var elements = p_2.j(this.liveControlWebView,
                "//div[contains(@class,'nickname-') and contains(text(),'" + nickname + "')]",
                true, 1);

        if (elements != null) {
            var userElement = elements[0];
            StringJoiner.logWithValue("[muteLiveRoomAudience] 找到用户弹幕：",
                    userElement,
                    "DouyinXdInteractorNet");

            // The mouse-enter asset script runs on the found element before the mute icon lookup.
            // The mouse-leave script runs afterwards whether or not the mute steps succeeded.
            var context = (Context) this.context;
            // 模拟鼠标悬浮动作
            userElement.c(AppUtils.readDecryptedAsset(context,
                    "common/general/mouseEnter.bin"));
            // 等待底部浮出窗口出现
            var xpath = "//div[contains(@class,'operationWrapper')]//div[contains(@class,'iconWrapper-')][2]";
            // 点击「禁言按钮」
            var muteButton = p_2.t(this.liveControlWebView,
                    xpath,
                    2 * 1000);
            StringJoiner.logWithValue("[muteLiveRoomAudience] 禁言按钮: ",
                    muteButton,
                    "DouyinXdInteractorNet");
            // The confirm-button lookup runs only when the mute icon lookup returned non-null.
            if (muteButton != null) {
                muteButton.a();

                // 等待弹窗里面确定按钮出现
                xpath = "//div[contains(@class,'auxo-modal-content')]//span[text()='确定']";
                var sendBtn = p_2.t(this.liveControlWebView,
                        xpath, 2 * 1000);
                if (sendBtn != null)
                    result = sendBtn.a();
            }

            // 关闭底部浮出窗口
            userElement.c(AppUtils.readDecryptedAsset(context,
                    "common/general/mouseLeave.bin"));
        } else
            Logger.debug("DouyinXdInteractorNet", "[muteLiveRoomAudience]:未找到该用户的评论 ");

        Logger.debug("DouyinXdInteractorNet", "[muteLiveRoomAudience] 禁言结果: " + result);

        return result;
    }

    @Override
    public final void onStreamingStatesChanged(int states) {
        Logger.debug("DouyinXdInteractorNet",
                "[onStreamingStatesChanged] 直播状态改变：" + StringJoiner.stateName(states));

        // Only state 1 does any work: each call with it starts a separate thread running
        // TaskRunnable(11, this), so repeated starts run several such threads.
        if (states == 2)
            Logger.debug("DouyinXdInteractorNet", "[onStreamingStatesChanged] 直播结束了");
        else if (states == 1) {
            Logger.debug("DouyinXdInteractorNet", "[onStreamingStatesChanged] 直播开始了");

            Logger.debug("DouyinXdInteractorNet", "[startPrepareLiveRoom] - 启动直播准备检查");
            // 启动直播准备线程
            var checkThread = new Thread(new TaskRunnable(11, this));
            checkThread.start();
        }
    }

    @Override
    public final ProductInfo[] peekCartProductsInfo() {
        Logger.debug("DouyinXdInteractorNet", "[peekCartProductsInfo]");

        // 解析商品信息
        ProductInfo[] productInfos = parseProductList(productList);
        return productInfos;
    }

    @Override
    public final boolean promoteProductByPosition(int position) {
        Logger.debug("DouyinXdInteractorNet",
                "[promoteProductByPosition] position:：" + position);
        var ret = handlePromoteByPosition(position);
        Logger.debug("DouyinXdInteractorNet",
                "[promoteProductByPosition] 讲解结果：" + (ret ? "成功" : "失败"));
        return ret;
    }

    @Override
    public final boolean promoteProductByProductId(String productId) {
        StringJoiner.logWithValue("[promoteProductByProductId] 讲解商品：",
                productId,
                "DouyinXdInteractorNet");
        var result = false;

        // 商品列表为空，需要更新商品列表
        if ((this.productList == null) || (this.productList.length() == 0)) {
            Logger.debug("DouyinXdInteractorNet",
                    "[promoteProductByProductId] productList为空，开始获取商品列表");

            // 获取商品列表
            this.productList = fetchProductList();
        }

        // 如果传入的ID为空，随机点击
        if (productId == null || productId.isEmpty()) {
            if ((this.productList != null) && (this.productList.length() != 0)) {
                // 随机选择一个商品
                int randomIndex = new Random().nextInt(this.productList.length()) + 1;
                result = handlePromoteByPosition(randomIndex);
            }
            Logger.debug("DouyinXdInteractorNet",
                    "[promoteProductByProductId] 讲解结果：" + (result ? "成功" : "失败"));
            return result;
        }

        // 遍历查找讲解ID
        Map<String, Object> navigationData = null;
        // The first item whose product_id equals the id wins, and its 1-based position i + 1 is
        // stored; promotion_id is only logged.
        for (int i = 0; (this.productList != null) && (i < this.productList.length()); i++) {
            var item = this.productList.optJSONObject(i);
            if (productId.equals(item.optString("product_id", null))) {
                navigationData = new HashMap<>();
                var promotionId = item.optString("promotion_id");
                navigationData.put("promotionId", promotionId);
                navigationData.put("position", i + 1);

                Logger.debug("DouyinXdInteractorNet",
                        "[findPromotionId] 匹配到讲解ID：" + promotionId + "," + i);

                break;
            }
        }

        // An id that is not in the cache returns false without a refetch.
        if (navigationData == null) {
            String errorMsg = "[findPromotionId] 未匹配到相应的讲解ID：" + productId;
            Logger.debug("DouyinXdInteractorNet", errorMsg);

            Logger.debug("DouyinXdInteractorNet",
                    "[promoteProductByProductId] 未找到该ID对应的讲解ID");
            Logger.debug("DouyinXdInteractorNet",
                    "[promoteProductByProductId] 讲解结果：" + (result ? "成功" : "失败"));
            return result;
        }

        // 获取位置信息
        var positionObj = navigationData.get("position");
        int position;
        if (positionObj instanceof Integer)
            position = (int) positionObj;
        else {
            Logger.debug("DouyinXdInteractorNet",
                    "[promoteProductByProductId] 位置信息无效");
            Logger.debug("DouyinXdInteractorNet",
                    "[promoteProductByProductId] 讲解结果：" + (result ? "成功" : "失败"));
            return result;
        }

        // If the goods container is found, its scrollTop is set to position * 140 before the
        // promote step; position 3 gives 420.
        var xpath = "//div[@id='live-control-goods-list-container']/div[1]";
        var element = p_2.f(this.liveControlWebView, xpath);
        if (element != null) {
            // 先通过下面的方式，直接把视图滚动到想要的位置
            // 每个容器为 140 像素
            String jsCode = "function(el){ el.scrollTop = " + position * 140 + " }";
            element.c(jsCode);
        }
        // The overall result is exactly what handlePromoteByPosition returns.
        var flag = handlePromoteByPosition(position);

        if (flag)
            result = true;
        Logger.debug("DouyinXdInteractorNet",
                "[promoteProductByProductId] 讲解结果：" + (result ? "成功" : "失败"));

        return result;
    }

    @Override
    public final boolean sendInteractionMessage(String message) {
        // 限制弹幕文本长度不超过50字
        if (message.length() > 50)
            message = message.substring(0, 50);

        // Only an empty textarea matches. The message is passed to it with n, and only when that
        // returns true does the send-button XPath lookup decide success. Any failed step logs and
        // returns false.
        var inputElement = p_2.t(this.liveControlWebView,
                "//textarea[@placeholder='回复观众或直接发评，enter一键发送' and normalize-space(text()) = '']",
                3 * 1000);

        // 文本框中输入要发送的文本
        if ((inputElement != null) && inputElement.n(message)) {
            var sendBtnXpath = "//div[contains(@class,'commentOperations')]//div[text()='发布']";

            // 点击发送按钮
            if (p_2.b(this.liveControlWebView,
                    sendBtnXpath)) {
                StringJoiner.logWithValue("[sendInteractionMessage] 发送弹幕成功：",
                        message,
                        "DouyinXdInteractorNet");
                return true;
            }
        }

        Logger.error("DouyinXdInteractorNet", "[sendInteractionMessage] 发送弹幕失败：" + message);
        return false;
    }
    //endregion

    // region 专业方法

    // 按逻辑索引进行讲解：return: 成功 / 失败
    public final boolean handlePromoteByPosition(int position) {
        boolean result = false;

        // 先点击 “取消讲解”
        var promotionElement = p_2.f(this.liveControlWebView,
                "//div[contains(@class,'goods-item')]//input[@value='" + position +
                        "']/ancestor::*[contains(@class,'goods-item')]//button[contains(text(),'取消讲解')]");

        if (promotionElement != null) {
            Logger.debug("DouyinXdInteractorNet", "[handlePromoteByPosition]: 先点击取消讲解");
            promotionElement.a();
        }

        var xpath = "//div[contains(@class,'goods-item')]//input[@value='" +
                position + "']/ancestor::*[contains(@class,'goods-item')]//button[contains(text(),'讲解')]";
        // Success is the result of a on the promote button; when the lookup returns null, the
        // result stays false.
        var element = p_2.t(this.liveControlWebView, xpath, 2 * 1000);
        if (element != null)
            result = element.a();
        else
            Logger.debug("DouyinXdInteractorNet",
                    "[handlePromoteByPosition]: 未找到讲解按钮");

        return result;
    }

    public final JSONArray fetchProductList() {
        var jsCode = AppUtils.readDecryptedAsset((Context) this.context,
                "common/douyin/douyin_xd_fetch_product_list.bin");
        // Runs the fetch asset script on the live-control view, then reads window.__af_goods_list
        // from the page.
        p_2.d(this.liveControlWebView, jsCode);

        // 最多等待3秒
        var startTime = System.currentTimeMillis();
        var timeoutMillis = 3 * 1000L;
        // Each read comes after a 500 ms sleep, so the 3-second window allows about six reads. The
        // first non-null "value" array is returned, and null is returned after the deadline.
        while (System.currentTimeMillis() < startTime + timeoutMillis) {
            AppUtils.sleep(500);

            var queryJs = "(function(){ return { success:true, value:window.__af_goods_list || null } })()";
            var ret = p_2.d(this.liveControlWebView, queryJs);
            if (ret != null) {
                var items = ret.optJSONArray("value");
                if (items != null) {
                    Logger.debug("DouyinXdInteractorNet",
                            "[httpProductInfos] 成功获取商品列表，数量: " + items.length());
                    return items;
                }
            }
        }

        Logger.error("DouyinXdInteractorNet", "[httpProductInfos] 获取商品列表超时");
        return null;
    }

    //endregion

    // region View
    public CustomWebView liveControlWebView;
    /**
     * Holds the talent page used for the login check and for room-message polling.
     */
    public CustomWebView talentWebView;

    /**
     * Goods list shared by the product methods; items carry title, product_id and promotion_id,
     * and index i is position i + 1.
     */
    public JSONArray productList;
    //endregion

    public DouyinXdInteractor(Object controller) {
        super(controller);
    }
}
