/*
 * Drives a live-streaming helper web page inside a hidden 1x1 WebView to read the stream state,
 * log in, read and send room comments, and list and promote cart products. createView must run
 * first, because every other method works through the webView field it sets. The last comment ID,
 * recent sent texts, list-height flag and streaming flag live in fields across calls;
 * onStreamingStatesChanged clears them when the state is 2, and release clears them too. The
 * product list comes from an injected asset script through window.__af_goods_list, and promotion
 * clicks list buttons by position or by product ID, with a random position as the fallback.
 */
package app.kuaishou;

import interactor.BaseInteractor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.p_2;

import app.core3.AppUtils;
import app.core3.Logger;

import com.garrato.af_pub.webview.CustomWebView;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public final class KuaishouInteractor
        extends
            BaseInteractor {

    private static final String TAG = "KuaishouInteractor";

    // 商品列表
    public JSONArray productList = null;

    // 后台页面的WebView
    public CustomWebView webView;

    // 已发送的弹幕消息，用于去重
    public final ArrayList<String> sentMessages = new ArrayList<>();

    // 最近一条房间消息的ID, 初始为-1
    public long latestRoomMsgId = -1;

    // 高度是否已扩展
    public boolean scrollExtended = false;

    // 是否处于直播中状态
    public boolean streaming = false;

    public KuaishouInteractor(Context context) {
        super(context);
    }

    /**
     * 判断开播状态
     */
    @Override
    public int getStreamingState() {

        // 开播中需要点一下开始直播
        p_2 element = p_2.f(webView, "//div[text()='已开启直播，页面将刷新']");
        // The four checks run in this order, and the first page text found decides the result: 2
        // for an ended or not-yet-started stream, 1 for a live stream, and 3 when none of the
        // texts is present.
        if (element != null) {
            p_2.b(webView, "//span[text()='我知道了']");
            Logger.debug(TAG, "[getStreamingState] 页面开播，点击“我知道了”");
            return 2;
        }

        // 未开播状态
        element = p_2.f(webView, "//div[text()='你的直播已经结束']");
        if (element != null) {
            p_2.b(webView, "//span[@class='ant-modal-close-x']");
            Logger.debug(TAG, "[getStreamingState] 未开播");
            return 2;
        }

        // 直播中状态
        element = p_2.f(webView, "//div[text()='实时数据']");
        if (element != null) {
            // streaming only controls logging: it turns true on the first state-1 check and false
            // on the preparation page, so repeated polls in the same state log nothing.
            if (!streaming) {
                streaming = true;
                Logger.debug(TAG, "[getStreamingState] 直播开始");
            }
            return 1;
        }

        // 直播前准备页面，未在直播
        element = p_2.f(webView, "//span[text()='直播前准备']");
        if (element != null) {
            if (streaming) {
                streaming = false;
                Logger.debug(TAG, "[getStreamingState] 直播结束");
            }
            return 2;
        }

        Logger.debug(TAG, "[getStreamingState] 错误");
        return 3;
    }

    /**
     * 获取webView
     *
     * @return CustomWebView 实例
     */
    @Override
    public View createView() {
        // 只创建一次，尺寸为1x1
        if (webView == null) {
            // The view gets a 1x1 pixel size, and webView stays null until this call, so login,
            // comment and product methods depend on it having run.
            webView = new CustomWebView((Context) this.context, null, false);
            webView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
            webView.loadUrl("https://zs.kwaixiaodian.com/page/helper");
        }
        return webView;
    }

    /**
     * 快手登录
     *
     * @return 是否登录成功
     */
    @Override
    public boolean login() {
        Logger.debug(TAG, "[login]");

        // 预先写入localStorage标记，关闭页面引导提示
        p_2.d(webView, "(function(){localStorage.setItem('guid-ueDataSteps', 1);localStorage.setItem('LiveDecoration-helper', 1);localStorage.setItem('menu-record-playback', 1);return {success:true}})()");

        // Polls once a second for up to 30 s. Success needs both the helper URL and the header
        // nickname element. The login page with the account-login text ends the loop as a failure,
        // and any other page, including a null URL, just waits.
        String currentUrl;
        long startTime = System.currentTimeMillis();
        while (true) {
            currentUrl = p_2.m(webView);

            // 已经进入后台页面
            if (currentUrl != null) {
                if (currentUrl.contains("https://zs.kwaixiaodian.com/page/helper")
                        && p_2.f(webView, "//*[@id='main-header']//div[contains(@class, 'nickname--')]") != null) {
                    Logger.debug(TAG, "[login] 成功");
                    p_2.d(webView, "(function(){localStorage.setItem('guid-ueDataSteps', 1);localStorage.setItem('LiveDecoration-helper', 1);localStorage.setItem('menu-record-playback', 1);return {success:true}})()");
                    return true;
                }
                if (currentUrl.contains("login.kwaixiaodian.com")) {
                    if (p_2.f(webView, "//div[contains(text(),'快手账号登录')]") != null) {
                        Logger.debug(TAG, "[login] 失败");
                        return false;
                    }
                }
            }

            // 超时30秒
            if (System.currentTimeMillis() - startTime >= 30000) {
                return false;
            }
            AppUtils.sleep(1000);
        }
    }

    /**
     * 直播状态变化
     */
    @Override
    public void onStreamingStatesChanged(int streamingState) {

        // 直播没有开始
        if (streamingState == 2) {
            // 清理缓存起来的数据
            this.sentMessages.clear();
            // -1 is below any non-negative message ID, so the next fetch treats every visible
            // comment as new.
            this.latestRoomMsgId = -1;
            this.scrollExtended = false;
            this.streaming = false;
        }
    }

    /**
     * 抓取直播间消息
     *
     * @return RoomMessage[] 消息列表
     */
    @Override
    public RoomMessage[] fetchRoomMessages() {
        // 存在气泡提示时先等待
        if (p_2.b(this.webView, "//div[contains(@class, 'bubble')]")) {
            // The pause only happens when the bubble lookup returns true.
            AppUtils.sleep(2000);
        }

        ArrayList<RoomMessage> results = new ArrayList<>();
        p_2[] messageArray;
        // currentLastMsgId collects the highest ID seen in this pass, while the cutoff test below
        // still uses the stored latestRoomMsgId, so the stored value changes only after the loop.
        long currentLastMsgId = this.latestRoomMsgId;

        // 检查是否存在消息容器，如果元素都找不到，直接返回null
        String selector = "//div[contains(@class,'comment-items')]";
        // Up to 10 comment containers are requested. A null or empty result returns null without
        // touching any state.
        messageArray = p_2.j(this.webView, selector, true, 10);
        if (messageArray == null || messageArray.length <= 0) {
            return null;
        }

        // 解析每条消息
        try {
            // Stopping at the first old ID only works if newer comments come first. A parse
            // failure, such as an id with no '-' part or a missing username span, throws and is
            // caught below, and the results gathered so far are kept.
            for (p_2 element : messageArray) {
                // 判断是否是主播消息，是的话，跳过该消息
                p_2 tagElement = element.h(this.webView, ".//div[contains(@class,'tag--')]");
                if (tagElement != null && Objects.equals(tagElement.l("textContent"), "主播")) {
                    continue;
                }

                // 提取消息ID
                String attr_id = element.k("id");
                // The id attribute is split on '-', and its second part is the numeric ID, e.g.
                // "x-1024" gives 1024.
                String[] parts = attr_id.split("-");
                long msgId = Long.parseLong(parts[1]);

                // 提取用户名和内容
                p_2 usernameElement = element.h(this.webView, ".//span[contains(@class,'username--')]");
                p_2 contentElement = element.h(this.webView, ".//span[contains(@class,'replied-content--')]");
                String userNickname = usernameElement.l("textContent");
                String content = contentElement.l("textContent");

                // 如果没有新消息，停止处理
                if (msgId <= this.latestRoomMsgId) {
                    // Everything after the first comment at or below the stored cutoff is treated
                    // as already read.
                    break;
                }

                // 更新最新消息ID
                if (msgId > currentLastMsgId) {
                    currentLastMsgId = msgId;
                }

                // 去重：检查是否与已发送的消息重复
                if (this.sentMessages.contains(content)) {
                    continue;
                }

                RoomMessage msg = new RoomMessage(userNickname, 1, content);
                results.add(msg);
                Logger.debug(TAG, "[fetchRoomMessages] " + "新弹幕:" + userNickname + ": " + content);
            }

        } catch (Exception e) {
            Logger.errorWithException(TAG, "[fetchRoomMessages] 抓取弹幕错误:", e);
        }

        // When every new comment was filtered out, latestRoomMsgId is left unchanged, so those
        // comments are examined again on the next call.
        if (results.isEmpty()) {
            return null;
        }

        this.latestRoomMsgId = currentLastMsgId;
        return results.toArray(new RoomMessage[0]);
    }

    /**
     * 发送弹幕
     *
     * @param message 消息内容
     * @return boolean            发送是否成功
     */
    @Override
    public boolean sendInteractionMessage(String message) {
        Logger.debug(TAG, "[sendInteractionMessage] " + message);

        // 控制消息长度不超过40字
        if (message.length() > 40) {
            // The limit counts Java chars, so a 50-char message keeps its first 40, and this
            // truncated text is what gets stored for deduplication.
            message = message.substring(0, 40);
        }

        // 定位并填充输入框
        String selector = "//input[@value='' and contains(@class,'ant-input')]";
        // The XPath only matches an ant-input whose value attribute is empty.
        p_2 inputElement = p_2.t(this.webView, selector, 3000);
        if (inputElement == null || !inputElement.n(message)) {
            Logger.debug(TAG, "[sendInteractionMessage] 发送弹幕失败");
            return false;
        }

        // 点击发送按钮
        String selectorBtn = "//div[contains(@class,'live-panel')]//span[text()='发送']";
        if (!p_2.b(this.webView, selectorBtn)) {
            Logger.debug(TAG, "[sendInteractionMessage] 发送弹幕失败");
            return false;
        }

        // 将发出去的消息记录，用于去重
        this.sentMessages.add(message);

        // 再限制一下sentMessages的长度，防止无限膨胀
        if (this.sentMessages.size() > 10) {
            // Removing index 0 drops the oldest entry, so the 11th successful send evicts the
            // first one.
            this.sentMessages.remove(0);
        }

        Logger.debug(TAG, "[sendInteractionMessage] 发送弹幕成功");
        return true;
    }

    /**
     * 获取购物车内的商品列表
     *
     * @return ProductInfo[] 商品信息数组，包含标题和ID
     */
    @Override
    public ProductInfo[] getCartProductsInfo() {

        try {
            JSONArray goodsList = fetchProductList();

            // productList is replaced even when the fetch returns null, so peekCartProductsInfo
            // and later promotions then see no list.
            this.productList = goodsList;
            return parseProducts(productList);

        } catch (Exception e) {
            Logger.errorWithException(TAG, "[getCartProductsInfo] 获取商品信息失败: ", e);
            return null;
        }
    }

    @Override
    public ProductInfo[] peekCartProductsInfo() {
        Logger.debug(TAG, "[peekCartProductsInfo]");
        // Returns the cached list without touching the page. It stays null until
        // getCartProductsInfo or a promotion has loaded a list.
        return parseProducts(this.productList);
    }

    /**
     * 根据商品ID讲解指定商品
     *
     * @param productId 商品ID
     * @return 是否讲解成功
     */
    @Override
    public boolean promoteProductByProductId(String productId) {
        Logger.debug(TAG, "[promoteProductByProductId] 讲解商品：" + productId);

        // 确保商品列表已加载
        if (this.productList == null || this.productList.length() == 0) {
            Logger.debug(TAG, "[promoteProductByProductId] productList为空，开始获取商品列表");
            // If this fetch returns null, the random path below returns false, while promotion by
            // ID can still succeed through its own button lookup.
            this.productList = this.fetchProductList();
        }

        // 如果高度未扩展，先扩展高度
        if (!this.scrollExtended) {
            // When the list is already 30000 px or taller, extendProductListHeight leaves
            // scrollExtended false, so the check repeats on every promotion.
            this.extendProductListHeight();
        }

        boolean success;

        // 未指定商品ID时随机讲解一个商品
        if (productId == null || productId.isEmpty()) {
            success = this.promoteRandomProduct();
        } else  {
            success = this.promoteById(productId);
        }

        Logger.debug(TAG, "[promoteProductByProductId] 讲解结果：" + (success ? "成功" : "失败"));
        return success;
    }

    /**
     * 根据商品位置索引讲解指定商品
     *
     * @param position 商品在列表中的位置索引
     * @return 是否讲解成功
     */
    @Override
    public boolean promoteProductByPosition(int position) {
        Logger.debug(TAG, "[promoteProductByPosition] 开始讲解指定位置商品，position:：" + position);

        // 如果高度未扩展，先扩展高度
        if (!this.scrollExtended) {
            this.extendProductListHeight();
        }

        // 查找讲解按钮
        boolean success = this.promoteByIndex(position);
        Logger.debug(TAG, "[promoteProductByPosition] 讲解结果：" + (success ? "成功" : "失败"));
        return success;
    }

    /**
     * Entries that are not JSON objects, or that have empty titles, are skipped. A missing
     * commodityId becomes "0" because optLong defaults to 0. Returns null for null or empty input,
     * but an empty array when every entry is skipped.
     */
    public static ProductInfo[] parseProducts(JSONArray products) {
        if (products == null || products.length() == 0) {
            return null;
        }
        ArrayList<ProductInfo> productList = new ArrayList<>();
        for (int i = 0; i < products.length(); i++) {
            JSONObject goods = products.optJSONObject(i);
            if (goods == null) {
                continue;
            }

            String title = goods.optString("title");
            String code = String.valueOf(goods.optLong("commodityId"));

            if (title.isEmpty() || code.isEmpty()) {
                continue;
            }

            productList.add(new ProductInfo(title, code));
            Logger.debug(TAG, "商品信息: " + title + " (ID: " + code + ")");
        }
        return productList.toArray(new ProductInfo[0]);
    }

    /**
     * 销毁webView
     */
    @Override
    public void release() {
        // Clears the same cached state as onStreamingStatesChanged, so a later session starts with
        // a fresh comment cutoff and height flag.
        AppUtils.destroyWebView(webView);
        this.sentMessages.clear();
        this.latestRoomMsgId = -1;
        this.scrollExtended = false;
        this.streaming = false;
    }

    /**
     * 拉长商品列表高度，避免滚动
     */
    public void extendProductListHeight() {

        String selector = "//div[@class='ant-spin-container']//div[@data-test-id='virtuoso-scroller']";
        p_2 boxElement = p_2.t(this.webView, selector, 3000);
        if (boxElement != null){
            // clientHeight is parsed as an integer. A list under 30000 px gets its style height
            // forced to 30000px so items further down can be found without scrolling, and only
            // then is scrollExtended set.
            int originalHeight = Integer.parseInt(boxElement.l("clientHeight"));
            if (originalHeight < 30000) {
                boxElement.c("function(el) { el.style.height = '30000px' }");
                this.scrollExtended = true;
                Logger.debug(TAG, "[changeScrollHeight] 拉长商品列表成功");
            }
        }
    }

    /**
     * 根据商品位置索引讲解指定商品
     *
     * @param position 商品在列表中的位置索引
     * @return 是否讲解成功
     */
    public boolean promoteByIndex(int position) {
        boolean success = false;

        // 首先尝试取消讲解
        String selector = "//div[contains(@class,'list-item')]//input[@value='" + position + "']/ancestor::*/div[contains(@class,'list-item')]//span[text()='结束讲解']";
        // The item is found through an input whose value equals the position, e.g. position 3
        // matches value '3', and the XPath then goes back up to its list-item to reach the button.
        p_2 stopBtn = p_2.f(this.webView, selector);
        // An item whose explanation is still running is ended first, confirmation included, before
        // the start button is clicked.
        if (stopBtn != null) {
            Logger.debug(TAG, "[handlePromoteByPosition]: 先点击取消讲解");
            stopBtn.a();

            // 点击确认弹窗
            p_2 confirmBtn = p_2.t(this.webView, "//span[text()='确 定']", 5000);
            if (confirmBtn != null) {
                confirmBtn.a();
            }
        }

        // 然后点击指定位置商品讲解
        selector = "//div[contains(@class,'list-item')]//input[@value='" + position + "']/ancestor::*/div[contains(@class,'list-item')]//span[text()='开始讲解']";
        p_2 promoteBtn = p_2.t(this.webView, selector, 2000);
        if (promoteBtn != null) {
            // The result comes from the start click alone; whether a confirmation dialog appears
            // afterwards does not change it.
            success = promoteBtn.a();

            // 点击确认弹窗
            p_2 confirmBtn = p_2.t(this.webView, "//span[text()='确 定']", 5000);
            if (confirmBtn != null) {
                confirmBtn.a();
            }
        } else {
            Logger.debug(TAG, "[handlePromoteByPosition]: 未找到讲解按钮");
        }

        return success;
    }

    /**
     * 根据商品ID讲解指定商品
     *
     * @param productId 商品ID
     * @return 是否讲解成功
     */
    private boolean promoteById(String productId) {
        boolean success = false;

        // 先点击取消讲解（如果有）
        String selector = "//div[@id='inner_c1goods-" + productId + "']//span[text()='结束讲解']";
        // Products are located by the container id "inner_c1goods-" followed by the ID, e.g. ID
        // 123 gives inner_c1goods-123.
        p_2 stopBtn = p_2.f(this.webView, selector);
        if (stopBtn != null) {
            stopBtn.a();

            // 点击确认弹窗
            p_2 confirmBtn = p_2.t(this.webView, "//span[text()='确 定']", 5000);
            if (confirmBtn != null) {
                confirmBtn.a();
            }
        }

        // 再点击指定商品讲解
        selector = "//div[@id='inner_c1goods-" + productId + "']//span[text()='开始讲解']";
        p_2 promoteBtn = p_2.t(this.webView, selector, 5000);
        if (promoteBtn != null) {
            success = promoteBtn.a();

            // 点击确认弹窗
            p_2 confirmBtn = p_2.t(this.webView, "//span[text()='确 定']", 5000);
            if (confirmBtn != null) {
                confirmBtn.a();
            }
        } else {
            Logger.debug(TAG, "[handlePromoteById]: 未找到讲解按钮， 使用随机讲解");
            // In this case a true result means that a random position was explained, not
            // necessarily the requested product.
            success = promoteRandomProduct();
        }

        return success;
    }

    /**
     * 讲解随机商品
     *
     * @return 是否讲解成功
     */
    public boolean promoteRandomProduct() {
        if (this.productList == null || this.productList.length() == 0) {
            return false;
        }

        // Positions are the list's 1-based numbers, e.g. 5 products give positions 1 to 5.
        int index = (new Random()).nextInt(this.productList.length()) + 1;
        // The position range comes from the cached list size, not from the items on the page, so
        // it relies on productList matching the page.
        return this.promoteByIndex(index);
    }

    /**
     * 快手特定：获取商品列表
     */
    public JSONArray fetchProductList() {
        // After the asset script runs, the page global window.__af_goods_list is polled every 500
        // ms until a deadline 3000 ms ahead, which allows about six polls.
        String script = AppUtils.readDecryptedAsset((Context) this.context, "common/kuaishou/kuaishou_xd_fetch_product_list.bin");
        p_2.d(webView, script);

        long timeout = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < timeout) {
            AppUtils.sleep(500);

            JSONObject goods = p_2.d(webView, "(function(){ return window.__af_goods_list ? {success:true, value:window.__af_goods_list} : null; })()");
            // The probe yields null until the global exists, and a result whose value is not a
            // JSON array keeps the loop polling.
            if (goods != null) {
                JSONArray goodsList = goods.optJSONArray("value");
                if (goodsList != null) {
                    Logger.debug(TAG, "[httpProductInfos] 成功获取商品列表，数量: " + goodsList.length());
                    return goodsList;
                }
            }
        }

        Logger.error(TAG, "[httpProductInfos] 获取商品列表超时");
        // Callers store this null, so productList becomes null after a timeout.
        return null;
    }
}
