/*
 * Drives a live room through embedded web views, with behaviour chosen by mPlatform: 0 takes the
 * first branch of each method and any other value takes the second. Platform 0 does everything
 * through one hidden web view. The other platform splits work between a stream page in mWebView
 * and a product-management page kept in mProductHolder. createView must run first because it
 * creates the views that every other method reads, and release destroys them. getCartProductsInfo
 * fills the product caches that peekCartProductsInfo and promoteProductByProductId read back, and
 * mIsZhiBoing carries the last seen live state between getStreamingState polls so that start and
 * end are each acted on once.
 */
package app.kuaishou;

import interactor.BaseInteractor;

import app.text.StringJoiner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.p_2;

import app.core3.AppUtils;
import app.core3.Logger;

import app.ui.TaskRunnable;



import com.garrato.af_pub.webview.CustomWebView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LiveRoomInteractor extends BaseInteractor {

    /**
     * Fixed at construction; only the value 0 is tested, so every non-zero value follows the
     * second branch of each method.
     */
    public final int mPlatform;
    /**
     * The two casts used for this field depend on mPlatform, so reading it with the other
     * platform's cast throws ClassCastException.
     */
    public Object mFetchedProducts; // 平台0：HashSet；平台1：ProductInfo[]
    public Object mProductHolder; // 平台0：商品列表 JSONArray；平台1：商品管理页面的 CustomWebView
    /**
     * Last live state seen by getStreamingState; comparing a new poll against it turns repeated
     * polls into single start and end edges.
     */
    public boolean mIsZhiBoing;
    /**
     * Created lazily in createView. It is the only page on platform 0; on the other platform it is
     * the stream page used by fetchRoomMessages, login, sendInteractionMessage and
     * muteLiveRoomAudience.
     */
    public CustomWebView mWebView;

    /**
     * Only platforms other than 1 get the HashSet here. On platform 1, mFetchedProducts stays null
     * until getCartProductsInfo fills it.
     */
    public LiveRoomInteractor(final Context context, final int platform) {
        super(context);
        mPlatform = platform;
        if(platform != 1) {
            mProductHolder = null;
            mFetchedProducts = new HashSet<String>();
            mIsZhiBoing = false;
        }
    }

    public final @Override View createView() {
        final Context context = ( Context )this.context;
        if(mPlatform == 0) {
            if(mWebView == null) {
                (mWebView = new CustomWebView(context, null, false)).setLayoutParams(new ViewGroup.LayoutParams(1, 1));
                mWebView.setWebViewClient(new InteractorWebViewClient(this, 1));
                mWebView.loadUrl("https://lbs.kwailocallife.com/sandslash/live/liveHepler"); // 打开添加跟播助手的页面
            }
            return mWebView;
        }
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        // 直播互动页面
        if(mWebView == null) {
            mWebView = new CustomWebView(context, null, false);
            // Width -1 (match parent), height 0 and weight 1, so this view and the product view
            // below share the vertical container equally.
            LinearLayout.LayoutParams prod_manage_webview_lp = new LinearLayout.LayoutParams(-1, 0, 1);
            mWebView.setLayoutParams(prod_manage_webview_lp);
            mWebView.loadUrl("https://channels.weixin.qq.com/platform"); // 打开直播页面
            container.addView(mWebView);
        }

        // 商品管理页面
        if(( CustomWebView )mProductHolder == null) {
            mProductHolder = new CustomWebView(context, null, false);
            LinearLayout.LayoutParams interactions_webview_lp = new LinearLayout.LayoutParams(-1, 0, 1);
            (( CustomWebView )mProductHolder).setLayoutParams(interactions_webview_lp);
            (( CustomWebView )mProductHolder).setWebViewClient(new PageStartedScriptClient(this, 0));
            (( CustomWebView )mProductHolder).loadUrl("https://channels.weixin.qq.com/platform/live/commodity/onsale/index ");
            container.addView(( CustomWebView )mProductHolder);
        }
        return container;
    }
    // release()
    public final @Override void release() {
        // Platform 0 clears the HashSet in place rather than replacing it, relying on the
        // constructor having created it.
        if(mPlatform == 0) {
            AppUtils.destroyWebView(mWebView);
            mWebView = null;
            (( HashSet<String> )mFetchedProducts).clear();
            // Dropping the cached product array forces the next product lookup to fetch again.
            mProductHolder = null;
            mIsZhiBoing = false;
            return;
        }
        AppUtils.destroyWebView(mWebView);
        // Both views are destroyed and nulled so the next createView builds fresh ones; the
        // product array in mFetchedProducts is kept on this branch.
        AppUtils.destroyWebView(( CustomWebView )mProductHolder);
        mWebView = null;
        mProductHolder = null;
        mIsZhiBoing = false;
    }
    // fetchRoomMessages()
    public final @Override RoomMessage[] fetchRoomMessages() {
        final Context context = ( Context )this.context;
        if(mPlatform == 0) {
            // The decrypted asset text goes to p_2.d on mWebView, and only the "value" array of
            // the reply is read.
            final String msgUrl = AppUtils.readDecryptedAsset(context, "common/kuaishou/get_tg_room_msg.bin");
            final JSONObject response = p_2.d(mWebView, msgUrl);
            final ArrayList<RoomMessage> msgList = new ArrayList<RoomMessage>();
            if(response != null) {
                final JSONArray comments = response.optJSONArray("value");
                if(comments != null) {
                    for(int i = 0; i < comments.length(); i++) {
                        final JSONObject commentObj = comments.optJSONObject(i);
                        if(commentObj != null) {
                            final String type = commentObj.optString("type");
                            // An entry naming no viewer is skipped; the rest of the batch is still read.
                            if(commentObj.optJSONObject("audience") == null) continue;
                            final String userName = commentObj.optJSONObject("audience").optString("name");
                            final String txt = commentObj.optString("comment");
                            // optString gives "" for a missing type, so equals never sees null;
                            // any type other than "text" is dropped here.
                            if(type.equals("text")) {
                                msgList.add(new RoomMessage(userName, 1, txt));
                                Logger.debug("KuaishouTgInteractorNet", "[fetchRoomMessages] 新弹幕:" + userName + ": " + txt);
                            }
                        }
                    }
                }
            }
            // An empty list becomes null, so callers must check for null rather than for length 0.
            return msgList.isEmpty() ? null : msgList.toArray(new RoomMessage[0]);
        }
        final String msgUrl = AppUtils.readDecryptedAsset(context, "common/weixin/get_room_msg.bin");
        final JSONObject response = p_2.d(mWebView, msgUrl);
        final ArrayList<RoomMessage> msgList = new ArrayList<RoomMessage>();
        if(response != null) {
            final JSONArray comments = response.optJSONArray("value");
            if(comments != null) {
                for (int i = 0; i < comments.length(); i++) {
                    final JSONObject commentObj = comments.optJSONObject(i);
                    if (commentObj != null) {
                        final String type = commentObj.optString("type");
                        // An entry naming no viewer is skipped; the rest of the batch is still read.
                        if (commentObj.optJSONObject("audience") == null) continue;
                        final String userName = commentObj.optJSONObject("audience").optString("name");
                        final String txt = commentObj.optString("comment");
                        // Unknown types, including "", match no case and add nothing.
                        switch (type) {
                            case "text":
                                msgList.add(new RoomMessage(userName, 1, txt));
                                Logger.debug("WeixinXdInteractorNet", "[fetchRoomMessages] 新弹幕:" + userName + ": " + txt);
                                break;
                            case "like":
                                msgList.add(new RoomMessage(userName, 4, txt));
                                Logger.debug("WeixinXdInteractorNet", "[fetchRoomMessages] 点赞:" + userName);
                                break;
                            case "join":
                                msgList.add(new RoomMessage(userName, 2, txt));
                                Logger.debug("WeixinXdInteractorNet", "[fetchRoomMessages] 进入直播间:" + userName);
                                break;
                        }
                    }
                }
            }
        }
        return msgList.isEmpty() ? null : msgList.toArray(new RoomMessage[0]);
    }
    // getCartProductsInfo()
    public final @Override ProductInfo[] getCartProductsInfo() {
        final Context context = ( Context )this.context;
        if(mPlatform == 0) {
            ProductInfo[] resultArray = null;
            try {
                 // On timeout httpProductInfos returns null, which overwrites the cache with null;
                 // parseProducts then returns null too.
                 mProductHolder = httpProductInfos();
                 resultArray = parseProducts(( JSONArray )mProductHolder);
            } catch (Exception e) {
                 Logger.errorWithException("KuaishouTgInteractorNet", "[getCartProductsInfo] 获取商品信息失败: ", e);
            }
            return resultArray;
        }
        // Unlike parseProducts, this branch reads the title from the "name" key, not from "title".
        final String browseCarsUrl = AppUtils.readDecryptedAsset(context, "common/weixin/weixin_xd_fetch_product_list.bin");
        final JSONObject response = p_2.d(( CustomWebView )mProductHolder, browseCarsUrl);
        final ArrayList<ProductInfo> productList = new ArrayList<ProductInfo>();
        if (response != null) {
            final JSONArray products = response.optJSONArray("value");
            if (products != null) {
                for (int i = 0; i < products.length(); i++) {
                    final JSONObject productObj = products.optJSONObject(i);
                    if (productObj != null) {
                        final String title = productObj.optString("name");
                        final String id = productObj.optString("id");
                        // Entries missing either field are skipped. For example, three entries
                        // where one lacks an id give two products.
                        if (!title.isEmpty() && !id.isEmpty()) {
                            productList.add(new ProductInfo(title, id));
                            Logger.debug("WeixinXdInteractorNet", "[getCartProductsInfo] 商品信息: " + title + " (ID: " + id + ")");
                        }
                    }
                }
            }
        }
        // Always stores an array, empty when nothing matched and never null, so a later
        // peekCartProductsInfo can read its length.
        mFetchedProducts = productList.toArray(new ProductInfo[0]);
        Logger.debug("WeixinXdInteractorNet", "[getCartProductsInfo] 商品数量：" + (( ProductInfo[] )mFetchedProducts).length);
        return ( ProductInfo[] )mFetchedProducts;
    }
    // getStreamingState()
    public final @Override int getStreamingState() {
        final Context context = ( Context )this.context;
        int state = 3;

        if(mPlatform == 0) {
            final String xdUrl = AppUtils.readDecryptedAsset(context, "common/kuaishou/get_xd_living_status.bin");
               final JSONObject response = p_2.d(mWebView, xdUrl);
               if(response != null) {
                   if(response.optBoolean("value")) {
                       state = 1;
                       // Runs only on the not-live to live edge, so repeated live polls queue the
                       // task only once.
                       if(!mIsZhiBoing) {
                           mIsZhiBoing = true;
                           Logger.debug("KuaishouTgInteractorNet", "[getStreamingState] 直播开始");
                           // 进入跟播助手直播间
                           final String obsUrl = AppUtils.readDecryptedAsset(context, "common/kuaishou/obs_tg_room_msg.bin");
                           // Queued through mWebView.post with task code 10 and a second decrypted
                           // asset text.
                           mWebView.post(new app.live.task.TaskRunnable(this, 10, obsUrl));
                       }
                   } else { // 停播
                       state = 2;
                       // On the live to not-live edge, if p_2.g finds the end-of-stream text
                       // inside the frame, p_2.s is called on mWebView before the end is logged.
                       if(mIsZhiBoing) {
                           mIsZhiBoing = false;
                           // 有结束直播的弹窗时刷新页面
                           final p_2 uiObj = p_2.g(mWebView, "//div[text()='直播结束']", "//iframe[contains(@src, 'https://lbs.kwailocallife.com/gengar/live/liveHepler')]");
                           if(uiObj != null) {
                               Logger.debug("KuaishouTgInteractorNet", "[getStreamingState] 有结束直播的弹窗，刷新页面");
                               p_2.s(mWebView);
                           }
                           Logger.debug("KuaishouTgInteractorNet", "[getStreamingState] 直播结束");
                       }
                   }
               }
               return state;
        }
        final String xdUrl = AppUtils.readDecryptedAsset(context, "common/xiaohongshu/get_xd_living_status.bin");
        // This branch polls the product-management view, not mWebView, and only logs the
        // transitions.
        final JSONObject response = p_2.d(( CustomWebView )mProductHolder, xdUrl);
        if(response != null) {
            if(response.optBoolean("value")) {
                state = 1;
                if (!mIsZhiBoing) {
                    mIsZhiBoing = true;
                    Logger.debug("WeixinXdInteractorNet", "[getStreamingState] 直播开始");
                }
            } else { // 停播
                state = 2;
                if (mIsZhiBoing) {
                    mIsZhiBoing = false;
                    Logger.debug("WeixinXdInteractorNet", "[getStreamingState] 直播结束");
                }
            }
        }
        return state;
    }
    // login()
    public final @Override boolean login() {
        if(mPlatform == 0) {
            Logger.debug("KuaishouTgInteractorNet", "执行登录");
            final long begin = System.currentTimeMillis();
            while(true) {
                final String url = p_2.m(mWebView);
                if(url != null) {
                    if((url.contains("https://lbs.kwailocallife.com/sandslash/live/liveHepler")
                            || url.contains("https://lbs.kwailocallife.com/sandslash/live/liveInfo"))
                            && p_2.f(mWebView, "//span[@class='nickname']") != null) {
                        // The result of p_2.b is ignored; login reports success whether or not
                        // that tab click worked.
                        p_2.b(mWebView, "//li[text()='跟播助手']");
                        Logger.debug("KuaishouTgInteractorNet", "[登录] 成功");
                        return true;
                    }
                    if(url.contains("https://lbs.kwailocallife.com/sandslash/login")
                            && p_2.f(mWebView, "//div[contains(text(),'达人账号登录')]") != null) {
                        Logger.debug("KuaishouTgInteractorNet", "[登录] 失败");
                        return false;
                    }
                }
                // The timeout is checked after each probe, so at least one probe runs and about 31
                // run at most.
                if(System.currentTimeMillis() - begin >= 30000L) { // 最多等待30秒
                    return false;
                }
                AppUtils.sleep(1000L);
            }
        }
        Logger.debug("WeixinXdInteractorNet", "[login] 检查登录");
        final long begin = System.currentTimeMillis();
        while(true) {
            final String url = p_2.m(mWebView);
            if(url != null) {
                if(url.contains("https://channels.weixin.qq.com/platform")
                        && p_2.f(mWebView, "//h2[contains(@class,'finder-nickname')]") != null) {
                    Logger.debug("WeixinXdInteractorNet", "[登录] 成功");
                    return true;
                }
                if(url.contains("https://channels.weixin.qq.com/login.html")
                        && p_2.g(mWebView, "//div[@class='qrcode-wrap']/img", "//iframe") != null) {
                    Logger.debug("WeixinXdInteractorNet", "[登录] 失败");
                    return false;
                }
            }
            if(System.currentTimeMillis() - begin >= 30000L) { // 最多等待30秒
                return false;
            }
            AppUtils.sleep(1000L);
        }
    }
    // sendInteractionMessage()
    public final @Override boolean sendInteractionMessage(String message) {
        if(mPlatform == 0) {
            // Platform 0 caps the text at 40 characters; for example, a 50-character message is
            // cut to its first 40.
            if (message.length() > ( 30 + 10 )) {
                message = message.substring(0, 30 + 10);
            }
            long eTime = 0;
            long begin = System.currentTimeMillis();
            p_2 messageInputBox = null; // 等待输入框出现
            // Waits up to 3 seconds, in 200 ms steps, for an empty input box inside the frame. The
            // value='' condition means a box that still holds text does not match.
            while (eTime < 3000L) {
                messageInputBox = p_2.g(
                        mWebView
                    , "//input[@placeholder='按回车键可直接发送' and @value='']"
                    , "//iframe[contains(@src, 'https://lbs.kwailocallife.com/gengar/live/liveHepler')]");
                if (messageInputBox != null) {
                    break;
                }
                AppUtils.sleep(200L);
                eTime = System.currentTimeMillis() - begin;
            }
            boolean input = false;
            if (messageInputBox != null) {
                input = messageInputBox.n(message); // 把要发送的弹幕内容输入到评论区
            }
            // The send button is looked up only after typing succeeded, so a failed input never
            // clicks send.
            if (input) {
                final p_2 sendButton_xpath = p_2.g(mWebView, "//button[contains(@class,'ant-btn')]//span[text()='发 送']", "//iframe[contains(@src, 'https://lbs.kwailocallife.com/gengar/live/liveHepler')]");
                if(sendButton_xpath != null) {
                    if(sendButton_xpath.a()) {
                        Logger.debug("KuaishouTgInteractorNet", "[sendInteractionMessage] 发送弹幕成功：" + message);
                        return true;
                    }
                }
            }
            Logger.debug("KuaishouTgInteractorNet", "[sendInteractionMessage] 发送弹幕失败：" + message);
            return false;
        }
        Logger.debug("WeixinXdInteractorNet", "sendInteractionMessage: " + message);
        // Without the message container the chat is treated as not loaded, and the method returns
        // false at the end.
        final p_2 messageBox = p_2.u(mWebView, "//div[contains(@class,'live-message-input-container')]");
        if(messageBox != null) {
            long endTime = 0;
            long begin = System.currentTimeMillis();
            p_2 sendButton_xpath = null; // 等待出现禁用状态的发送按钮
            // A disabled send button must appear within 5 seconds; if none does, the method gives
            // up with the still-sending log.
            while (endTime < 5000L) {
                sendButton_xpath = messageBox.h(mWebView, ".//button[contains(@class,'weui-desktop-btn weui-desktop-btn_primary weui-desktop-btn_disabled')]");
                if (sendButton_xpath != null) {
                    break;
                }
                AppUtils.sleep(200L);
                endTime = System.currentTimeMillis() - begin;
            }
            if(sendButton_xpath  == null) { // 还有有正在发送的弹幕
                Logger.debug("WeixinXdInteractorNet", "[sendInteractionMessage] 发送失败：还有有正在发送的弹幕");
                return false;
            }
            // The 60-character cap is applied after the wait, so a long message still waits for
            // the idle button first.
            if(message.length() > 60) { // 最多60字
                message = message.substring(0, 60);
            }
            final p_2 messageInputBox = p_2.u(mWebView, "//textarea[contains(@class,'message-input')]");
            Logger.debug("WeixinXdInteractorNet", "sendInteractionMessage: input框" + messageInputBox);
            boolean input = false;
            if(messageInputBox != null) {
                input = messageInputBox.n(message); // 把要发送的弹幕内容输入到评论区
            }
            if(input) {
                // The button is searched again after typing, and the result of its click is
                // returned directly.
                final p_2 sendButton = messageBox.h(mWebView, ".//button");
                Logger.debug("WeixinXdInteractorNet", "[sendInteractionMessage]:发送按钮：" + sendButton);
                if (sendButton != null) { // 点击发送按钮
                    final boolean tapRes = sendButton.a();
                    Logger.debug("WeixinXdInteractorNet", "[sendInteractionMessage] 发送弹幕结果：" + tapRes);
                    return tapRes;
                }
            }
            Logger.debug("WeixinXdInteractorNet", "[sendInteractionMessage] 发送弹幕失败：" + message);
            return false;
        }
        Logger.debug("WeixinXdInteractorNet", "[sendInteractionMessage] 发送失败：聊天室未加载完毕");
        return false;
    }
    // promoteProductByPosition()
    public final @Override boolean promoteProductByPosition(final int position) {
        if(mPlatform == 0) {
            Logger.debug("KuaishouTgInteractorNet", "[promoteProductByPosition] position: " + position);
            final boolean result = promotePosition(position);
            Logger.debug("KuaishouTgInteractorNet", "[promoteProductByPosition] 讲解结果：" + (result ? "成功" : "失败"));
            return result;
        }
        Logger.debug("WeixinXdInteractorNet", "[promoteProductByPosition] 讲解商品：" + position);
        return promoteByIndex(position);
    }
    // promoteProductByProductId()
    public final @Override boolean promoteProductByProductId(final String productId) {
        if(mPlatform == 0) {
            Logger.debug("KuaishouTgInteractorNet", "[promoteProductByProductId] 讲解商品: " + productId);
            // A null or empty cache triggers a fetch, which may still leave mProductHolder null on
            // timeout.
            if(mProductHolder == null || ( ( JSONArray )mProductHolder ).length() == 0) {
                Logger.debug("KuaishouTgInteractorNet", "[promoteProductByProductId] productList为空，开始获取商品列表");
                mProductHolder = httpProductInfos();
            }
            boolean res;
            if(productId != null && !productId.isEmpty()) {
                int index = -1;
                int i = 0; // 查找匹配的商品的position
                // The null check inside the loop covers a failed fetch; matching turns the array
                // index into a 1-based position, so an id at index 2 gives position 3.
                while(mProductHolder != null && i < ( ( JSONArray )mProductHolder ).length()) {
                    final String id = (( JSONArray )mProductHolder ).optJSONObject(i).optString("id");
                    if(productId.equals(id)) {
                        index = i + 1;
                        Logger.debug("KuaishouTgInteractorNet", "[findPromotionIndex] 匹配到商品的position: " + index);
                        break;
                    }
                    ++i;
                }
                if(index == -1) {
                    Logger.debug("KuaishouTgInteractorNet", "[findPromotionIndex] 未匹配到相应的讲解ID" + productId);
                }
                // When no id matched, index stays -1 and promotePosition is still called with it.
                res = promotePosition(index);
            } else {
                // A null or empty id falls back to a random product, or false if there is nothing
                // cached.
                if(mProductHolder != null && ( ( JSONArray )mProductHolder ).length() != 0) {
                    // nextInt(length) + 1 gives 1 to length; with 5 products the position is 1 to
                    // 5.
                    res = promotePosition(new Random().nextInt(( ( JSONArray )mProductHolder ).length()) + 1);
                } else {
                    res = false;
                }
            }
            Logger.debug("KuaishouTgInteractorNet", "[promoteProductByProductId] 讲解结果：" + (res ? "成功" : "失败"));
            return res;
        }
        Logger.debug("WeixinXdInteractorNet", "[promoteProductByProductId] 讲解商品：" + productId);
        // Refetches only when the cached array is null or empty, so a non-empty stale array is
        // reused.
        if(( ( ProductInfo[] )mFetchedProducts ) == null || ( ( ProductInfo[] )mFetchedProducts ).length == 0) {
             Logger.debug("WeixinXdInteractorNet", "[promoteProductByProductId] productList为空，开始获取商品列表");
            mFetchedProducts = getCartProductsInfo();
        }
        // The product is searched by a span whose id is "id-" followed by productId, on the
        // product-management view.
        final p_2 uiObj = p_2.i(
                ( CustomWebView )mProductHolder
                , "//span[@id='id-" + productId + "']"
                , "eccommerce");
        boolean result = false;
        if (uiObj != null) {
            result = promoteElement(uiObj);
        } else {
            Logger.debug("WeixinXdInteractorNet", "[promoteProductByProductId] 未找到商品ID，使用随机讲解");
            // The random fallback needs a non-empty cache; otherwise result stays false.
            if (( ( ProductInfo[] )mFetchedProducts ) != null && ( ( ProductInfo[] )mFetchedProducts ).length != 0) {
                // Gives 1 to length, matching the 1-based positions that promoteByIndex searches
                // for.
                int rp = new Random().nextInt(( ( ProductInfo[] )mFetchedProducts ).length) + 1;
                Logger.debug("WeixinXdInteractorNet", "[promoteByRandom] 随机讲解链接： " + rp);
                result = promoteByIndex(rp);
            }
        }
        Logger.debug("WeixinXdInteractorNet", "[promoteProductByProductId] 点击讲解按钮结果: " + result);
        return result;
    }
    /**
     * Never fetches. Platform 0 parses the cached array, which gives null if nothing was fetched.
     * Platform 1 reads the array set by getCartProductsInfo, so that must have run first.
     */
    public final @Override ProductInfo[] peekCartProductsInfo() {
        // The other platform dereferences the array for its length log, so calling this before
        // getCartProductsInfo throws NullPointerException.
        if(mPlatform == 0) {
            Logger.debug("KuaishouTgInteractorNet", "[peekCartProductsInfo]");
            return parseProducts(( JSONArray )mProductHolder);
        }
        Logger.debug("WeixinXdInteractorNet", "[peekCartProductsInfo] 商品数量: " + ((( ProductInfo[] )mFetchedProducts ).length));
        return (( ProductInfo[] )mFetchedProducts );
    }
    /**
     * Only the non-zero... on platform 1 this clicks the viewer's name in the message list, waits
     * for nothing, then looks for the popover and its mute item; every other platform defers to
     * the base class.
     */
    public @Override boolean muteLiveRoomAudience(String audience) {
        if(mPlatform == 1) {
            /*
             * 1.点击聊天框用户昵称
             * 2.弹出popver
             * 3.点击禁言
             */
            Logger.debug("WeixinXdInteractorNet", "[muteLiveRoomAudience] 禁言：" + audience);
            final p_2 livemessageListContainer = p_2.i(mWebView, "//div[contains(@class,'live-message-scroller-container')]", "live");
            if(livemessageListContainer != null) {
                // The name is placed into the XPath followed by ":", matching the text of the
                // username span.
                final p_2 messageUsername = livemessageListContainer.h(
                        mWebView
                        , ".//span[@class='message-username-desc' and text()='" + audience + ":']"
                );
                Logger.debug("WeixinXdInteractorNet", "[muteLiveRoomAudience] 找到用户弹幕：" + messageUsername);
                if(messageUsername != null) {
                    // The click result is ignored; the popover search runs either way and a
                    // missing popover returns false.
                    messageUsername.a();
                    final p_2 popover = p_2.u(mWebView, "//div[@class='action-popover__inner']");
                    Logger.debug("WeixinXdInteractorNet", "[muteLiveRoomAudience] 找到popver：" + popover);
                    if(popover != null) {
                        final p_2 button = popover.h(mWebView, ".//div[contains(text(),' 禁言 ')]");
                        Logger.debug("WeixinXdInteractorNet", "[muteLiveRoomAudience] 找到禁言按钮: " + button);
                        if(button != null) {
                            return button.a();
                        }
                    }
                }
            }
            return false;
        }
        return super.muteLiveRoomAudience(audience);
    }
    // onStreamingStatesChanged()
    public final @Override void onStreamingStatesChanged(int states) {
        if (mPlatform == 0) {
            if (states == 2) { // 下播
                (( HashSet<String> )mFetchedProducts).clear();
                mProductHolder = null;
                mIsZhiBoing = false;
            }
            return;
        }
        Logger.debug("WeixinXdInteractorNet", "[onStreamingStatesChanged] 直播状态改变：" + StringJoiner.stateName(states));
        if (states == 2) { // 下播
            mIsZhiBoing = false;
        } else if (states == 1) { // 开播
            // This TaskRunnable is the imported app.ui class, not the app.live.task one posted
            // from getStreamingState.
            final Thread thread = new Thread(new TaskRunnable(12, this));
            thread.start();
        }
    }
    /**
     * Sends the fetch asset text to mWebView and ignores its reply. It then polls the page global
     * for up to 3 seconds and returns the first "value" array seen, or null on timeout.
     */
    public JSONArray httpProductInfos() {
        final Context context = ( Context )this.context;
        final String productFetchUrl = AppUtils.readDecryptedAsset(context, "common/kuaishou/kuaishou_tg_fetch_product_list.bin");
        p_2.d(mWebView, productFetchUrl);
        final long eMs = System.currentTimeMillis() + 3000;

        // 轮询页面中的 window.__af_goods_list，最多3秒
        while(System.currentTimeMillis() < eMs) {
            // The sleep comes before each check, so the first probe runs at about 500 ms and about
            // six probes fit in the 3-second window.
            AppUtils.sleep(500L);

            final String getProductsScript = "(function(){ return window.__af_goods_list ? {success:true, value:window.__af_goods_list} : null; })()";
            final JSONObject tryFetchProducts = p_2.d(mWebView, getProductsScript);
            if(tryFetchProducts != null) {
                final JSONArray products = tryFetchProducts.optJSONArray("value");
                if(products != null) {
                    Logger.debug("KuaishouTgInteractorNet", "[httpProductInfos] 成功获取商品列表，数量: " + products.length());
                    return products;
                }
            }
        }
        Logger.error("KuaishouTgInteractorNet", "[httpProductInfos] 获取商品列表超时");
        return null;
    }
    /**
     * Returns null for null or empty input, but an empty array when every entry lacks a title or
     * id. This branch reads the "title" key.
     */
    public static ProductInfo[] parseProducts(JSONArray products) {
        if(products == null || products.length() == 0) {
            return null;
        }
        final ArrayList<ProductInfo> productList = new ArrayList<ProductInfo>();
        for(int i = 0; i < products.length(); i++) {
            final JSONObject productObj = products.optJSONObject(i);
            if(productObj != null) {
                final String title = productObj.optString("title");
                final String id = productObj.optString("id");
                if(!title.isEmpty() && !id.isEmpty()) {
                    productList.add(new ProductInfo(title, id));
                    Logger.debug("KuaishouTgInteractorNet", "Product Info: " + title + " (ID: " + id + ")");
                }
            }
        }
        return productList.toArray(new ProductInfo[0]);
    }
    // 1-N
    public boolean promotePosition(int index) {
        p_2 finishPromotBtn = p_2.g(
                    mWebView
                    // <input value="position">
                    , "//div[contains(@class,'ant-tabs-tabpane-active')]//div[contains(@class,'good-item')]//input[@value='" + String.valueOf(index) +"']"
                            + "/ancestor::*[contains(@class,'good-item')]"
                            + "//span[text()='结束讲解']"
                    , "//iframe[contains(@src, 'https://lbs.kwailocallife.com/gengar/live/liveHepler')]");
        if (finishPromotBtn != null) {
            Logger.debug("KuaishouTgInteractorNet", "[handlePromoteByPosition]: 先点击取消讲解");
            // The click result is ignored; the following wait for the start button shows whether
            // the item became free.
            finishPromotBtn.a(); // 取消讲解
        }
        long eTime = 0;
        long begin = System.currentTimeMillis();
        p_2 startPromotBtn = null; // 等待开始讲解按钮出现
        // A position with no matching item, such as -1, waits the full 2 seconds and then returns
        // false.
        while (eTime < 2000L) {
            startPromotBtn = p_2.g(
                    mWebView
                    // <input value="position">
                    , "//div[contains(@class,'ant-tabs-tabpane-active')]//div[contains(@class,'good-item')]//input[@value='" + String.valueOf(index) +"']"
                            + "/ancestor::*[contains(@class,'good-item')]"
                            + "//span[text()='开始讲解']"
                    , "//iframe[contains(@src, 'https://lbs.kwailocallife.com/gengar/live/liveHepler')]");
            if (startPromotBtn != null) {
                break;
            }
            AppUtils.sleep(200L);
            eTime = System.currentTimeMillis() - begin;
        }
        if (startPromotBtn != null) {
            return startPromotBtn.a();
        } else {
            Logger.debug("KuaishouTgInteractorNet", "[handlePromoteByPosition]: 未找到讲解按钮");
        }
        return false;
    }
    /**
     * Finds the table body on the product page, then the span whose text equals the position, and
     * hands that element to promoteElement; a missing table or row gives false.
     */
    public boolean promoteByIndex(int index) {
        p_2 productListUI = p_2.i(( CustomWebView )mProductHolder, "//div[@class='table-body-wrap']", "eccommerce");
        if(productListUI == null) {
            return false;
        }
        boolean result = false;
        p_2 uiObject = productListUI.h(( CustomWebView )mProductHolder, ".//span[text()='" + index + "']");
        if(uiObject != null) {
            result = promoteElement(uiObject);
        } else {
            Logger.debug("WeixinXdInteractorNet", "[handlePromoteByPos] 未找到该商品");
        }
        Logger.debug("WeixinXdInteractorNet", "[handlePromoteByPos] 讲解结果: " + result);
        return result;
    }
    /**
     * Both searches start from the nearest table-row-wrap ancestor of the given element. If the
     * promote label is present it is clicked directly. Otherwise, when the end label is present,
     * it is clicked and the promote label is awaited for up to 3 seconds.
     */
    public boolean promoteElement(p_2 uiObj) {
        final p_2 promotBtn = uiObj.h(( CustomWebView )mProductHolder
                , "./ancestor::div[contains(@class, 'table-row-wrap')]//span[contains(@class, 'promoting') and contains(text(), ' 讲解 ')]");
        boolean result = false;
        if (promotBtn != null) {
            result = promotBtn.a();
            Logger.debug("WeixinXdInteractorNet", "[promoteProductByElement] 点击讲解按钮结果: " + result);
        } else {
            Logger.debug("WeixinXdInteractorNet", "[promoteProductByElement] 未找到讲解按钮，查看是否正在讲解");
            final p_2 finishPromotBtn = uiObj.h(( CustomWebView )mProductHolder
                    , "./ancestor::div[contains(@class, 'table-row-wrap')]//span[contains(@class, 'promoting') and contains(text(), ' 结束讲解 ')]");
            if(finishPromotBtn != null) {
                Logger.debug("WeixinXdInteractorNet", "[promoteProductByElement] 正在讲解中，先取消讲解");
                // A failed end click skips the wait, so result stays false.
                if(finishPromotBtn.a()) {
                    long eTime = 0;
                    long st = System.currentTimeMillis();
                    // Polls every 200 ms and returns the click result of the first promote label
                    // found; on timeout the method falls through to return false.
                    while(eTime < 3000) {
                        p_2 uiObject1 = uiObj.h( ( CustomWebView )mProductHolder
                                , "./ancestor::div[contains(@class, 'table-row-wrap')]//span[contains(@class, 'promoting') and contains(text(), ' 讲解 ')]");
                        if(uiObject1 != null) {
                            return uiObject1.a();
                        }
                        AppUtils.sleep(200L);
                        eTime = System.currentTimeMillis() - st;
                    }
                }
            }
        }
        return result;
    }
}
