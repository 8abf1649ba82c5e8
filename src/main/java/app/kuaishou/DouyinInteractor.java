/*
 * Drives two WebViews to automate a streamer's live session. selfWebView starts on the account
 * page and later holds the room's chat, from which fetchRoomMessages builds RoomMessage entries
 * out of chat rows and asset-script results. liveWebView holds the live backend and serves
 * getStreamingState, login, muting, product promotion and message sending. createView must run
 * first: login loops only while both WebViews exist, and most other methods look up elements
 * inside them. Plain fields carry state between calls, such as page-setup flags, the previous chat
 * batch, the cached product list and the live flags, while lock guards prepareStarted and
 * streaming around the preparation thread started by onStreamingStatesChanged.
 */
package app.kuaishou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.p_2;

import app.core3.AppUtils;
import app.core3.Logger;
import app.ui.TaskRunnable;

import interactor.BaseInteractor;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import app.text.StringJoiner;

/**
 * Apart from the lock-guarded prepareStarted and streaming, every field here is read and written
 * without synchronization.
 */
public final class DouyinInteractor extends BaseInteractor {

    /**
     * 用户-我的页面的WebView
     */
    public com.garrato.af_pub.webview.CustomWebView selfWebView;
    /**
     * 直播间-后台的WebView
     */
    public com.garrato.af_pub.webview.CustomWebView liveWebView;

    /** 是否已清理掉不需要的DIV */
    public boolean domCleaned = false;

    /**
     * 已缓存的评论信息
     * 每次抓取后都更新，方便在比较时使用
     */
    public ArrayList lastMessages;

    /** 首次检测到“直播已结束”的时间；0表示之前未检测到 */
    public long lastEndedTime = 0;

    /**
     * fetchRoomMessages reads chat only when this string contains the current page URL. Any other
     * URL that is not the account page is logged as unknown and yields the error notice.
     */
    public String roomUrl = "";

    /** 缓存的商品列表 */
    public JSONArray productList;
    /** 是否已改变滚动高度，方便后续所有操作减少重复执行 */
    public boolean scrollHeightChanged = false;

    /**
     * Held for the writes of prepareStarted and streaming and for the read of prepareStarted in
     * fetchRoomMessages, since onStreamingStatesChanged hands this object to a separate thread.
     */
    public final Object lock = new Object();
    /** 是否已开始检查直播准备 */
    public boolean prepareStarted = false;
    /** 抖音开播标识符 */
    public boolean streaming = false;
    /** 抖音开播标识符 */
    public boolean live = false;

    /**
     * Set once the observer asset script returns a non-null result. It is cleared together with
     * domCleaned on the timed refresh and in reset, so the script runs again on a later fetch.
     */
    public boolean observerInjected = false;

    /**
     * Only passes the context on; the WebViews are created later by createView.
     */
    public DouyinInteractor(Context ctx) {
        super(ctx);
    }

    /**
     * 抓取“直播间”内的消息
     *
     * @return 消息数组（如有）
     */
    @Override
    public final RoomMessage[] fetchRoomMessages() {
        // Collects this call's output. Every path except the return inside the try ends by
        // appending the error notice to it.
        ArrayList<RoomMessage> roomMessages = new ArrayList<>();
        String pageUrl = p_2.m(selfWebView);
        boolean needPrepare;

        // prepareStarted is copied under lock so one value decides the branch below. While it is
        // true, the call takes the same error path as a page still on the account page, even if
        // the room is open.
        synchronized (lock) {
            needPrepare = prepareStarted;
        }
        if (pageUrl == null) {
            Logger.warn("DYBase", "[fetchRoomMessages] 直播间地址为 null，因为 AndroidElementAPI is not defined");
        } else if (!needPrepare && !pageUrl.contains("https://www.douyin.com/user/self")) {
            // The test is roomUrl.contains(pageUrl), not the reverse, so a page URL carrying
            // anything beyond roomUrl counts as unknown.
            if (roomUrl.contains(pageUrl)) {
                // 1、寻找是否存在“聊天框”
                p_2 chatroom = p_2.f(selfWebView, "//div[contains(@class,'webcast-chatroom ')]");
                // Without the chatroom element nothing is collected and only the error notice is
                // returned.
                if (chatroom == null) {
                    Logger.debug("DYBase", "[fetchRoomMessages] 直播间页面暂未加载完毕，返回 ERROR");
                } else {
                    // 2、先检查是否已提前结束
                    p_2 endedEle = p_2.f(selfWebView, "//div[text()='直播已结束']");
                    // A visible ended banner starts a five-second grace window. The refresh
                    // happens only after the banner has been seen on two calls at least 5000 ms
                    // apart.
                    if (endedEle != null) {
                        Logger.debug("DYBase", "[fetchRoomMessages] 直播间显示异常：直播已结束");
                        long currentTime = System.currentTimeMillis();
                        // 3、记录或刷新计时（5秒）
                        if (lastEndedTime <= 0) {
                            lastEndedTime = currentTime;
                        } else if (currentTime - lastEndedTime >= 5000) {
                            // Example: the banner is first seen at 10000 ms and seen again at
                            // 13000 (3000 elapsed, keep waiting) and at 15200 (5200 elapsed). That
                            // third sighting refreshes and restarts the window at 15200, so the
                            // next refresh cannot come before 20200. lastEndedTime is not cleared
                            // when the banner disappears, so a banner seen much later already
                            // counts as past the window.
                            Logger.debug("DYBase", "[fetchRoomMessages] 提示：需要刷新");
                            // Clearing both flags makes the DOM cleanup and the observer injection
                            // run again on a later call.
                            domCleaned = false;
                            observerInjected = false;
                            // 刷新网页
                            p_2.s(selfWebView);
                            lastEndedTime = currentTime;
                        } else {
                            Logger.debug("DYBase", "[fetchRoomMessages] 直播间显示“直播已结束”，但还未到刷新时间");
                        }
                    } else {
                        // 3、清除不需要的DOM
                        if (!domCleaned) {
                            // Passes scripts that mute the video, remove two layout DIVs and
                            // stretch the chatroom to the full viewport. It pauses 1000 ms after
                            // muting and 500 ms after each removal.
                            Logger.debug("DYBase", "[removeDom]");
                            // 1）静音
                            p_2 videoEle = p_2.f(selfWebView, "//video");
                            if (videoEle != null) {
                                videoEle.c("function(el){el.muted=true}");
                                AppUtils.sleep(1000);
                            }
                            // 2）删除不需要的DIV
                            String[] divs = new String[]{
                                    "//div[@id='chatroom']//div[contains(@class,'unset-border')]/div[1]",
                                    "//div[contains(@data-e2e, 'living-container')]/div[1]/div[1]"
                            };
                            // Each XPath is acted on only if it currently matches; a missing one
                            // is skipped without logging.
                            for (String xPath : divs) {
                                p_2 divEle = p_2.f(selfWebView, xPath);
                                if (divEle != null) {
                                    divEle.c("function(el){el.remove()}");
                                    AppUtils.sleep(500);
                                }
                            }
                            // 3）聊天框放大
                            p_2 chatBox = p_2.f(selfWebView, "//div[@id='chatroom']");
                            // domCleaned becomes true only when the chatroom element is found.
                            // Until then the whole cleanup, removals included, repeats on every
                            // call.
                            if (chatBox != null) {
                                chatBox.c("function(el){el.style='height:100vh;width:100vw;'}");
                                domCleaned = true;
                            }
                        }

                        // Injection is retried on each call until the asset script returns a
                        // non-null result.
                        if (!observerInjected) {
                            String mutationScript = AppUtils.readDecryptedAsset((Context) context, "common/douyin/douyin_room_observer_interaction.bin");
                            JSONObject result = p_2.d(selfWebView, mutationScript);
                            Logger.debug("DYBase", "[fetchRoomMessages] 监听新进观众DIV执行结果：" + result);
                            if (result != null) {
                                observerInjected = true;
                            }
                        }

                        // The return value is ignored, so this step has no effect on collecting
                        // messages.
                        p_2.b(selfWebView, "//div[text()='继续播放']");
                        // 3、找到最新弹幕
                        p_2[] messageArray = p_2.j(selfWebView,
                                "//div[contains(@class,'webcast-chatroom')]//div[contains(@class,'webcast-chatroom___list')][1]//div[contains(@class,'webcast-chatroom___item ')]", true, 10);
                        // 4、处理弹幕/礼物
                        if (messageArray != null && messageArray.length != 0) {
                            // An exception while reading rows or the audience script lands in the
                            // catch. roomMessages then keeps the entries added so far, gets the
                            // error notice appended, and lastMessages is not updated.
                            try {
                                // Holds the user+text key of every counted row in this batch, old
                                // ones and skipped like or arrival rows included, so the next call
                                // can tell which rows are new.
                                ArrayList<String> newMessages = new ArrayList<>(messageArray.length);
                                for (p_2 messageEle : messageArray) {
                                    // 跳过直播间系统消息
                                    if (messageEle.h(selfWebView, ".//div[@class='webcast-chatroom__room-message']") != null) {
                                        // System notices and the anchor's own messages are skipped
                                        // before a key is recorded, so they never enter
                                        // lastMessages.
                                        continue;
                                    }
                                    // 跳过主播发送的消息
                                    if (messageEle.h(selfWebView, ".//img[contains(@src,'webcast_anchor_badge')]") != null) {
                                        continue;
                                    }
                                    // 抓取用户名和内容
                                    p_2 userNameEle = messageEle.h(selfWebView, "./div/div/span[2]");
                                    // Rows come in two layouts. The name span is tried at the
                                    // deeper path first, then one level up, and rows matching
                                    // neither are skipped.
                                    if (userNameEle == null) {
                                        userNameEle = messageEle.h(selfWebView, "./div/span[2]");
                                    }

                                    if (userNameEle == null) {
                                        continue;
                                    }
                                    String newMsgCxt = messageEle.l("textContent");
                                    // Keeps the text before the first full-width colon; a name
                                    // without one is used whole.
                                    String msgUser = userNameEle.l("textContent").split("：")[0];
                                    // The key is the name plus the full row text. The same text
                                    // from two users therefore counts as two messages, while one
                                    // user's identical row appearing twice in the batch is
                                    // reported once.
                                    String curMessage = msgUser + newMsgCxt;

                                    // These checks run after the key is built. Java string
                                    // concatenation does not throw on null, so a null text is
                                    // caught only here.
                                    if (newMsgCxt == null || newMsgCxt.isEmpty() || msgUser == null || msgUser.isEmpty()) {
                                        Logger.debug("DYBase", "Empty message body or user name: " + msgUser + " - " + newMsgCxt);
                                        continue;
                                    }
                                    // 判断是否是新消息
                                    if (newMessages.contains(curMessage)) {
                                        continue;
                                    }
                                    newMessages.add(curMessage);
                                    // lastMessages is the previous batch. Example: the last batch
                                    // held keyA and this batch reads keyA, keyB, keyB. keyA is
                                    // stored but skipped as already seen, keyB is reported once,
                                    // and the second keyB is dropped by the batch check above.
                                    if (lastMessages != null && lastMessages.contains(curMessage)) {
                                        continue;
                                    }

                                    // Type codes used here are 1 chat, 2 viewer entered, 3 gift
                                    // and 4 like, plus 5 for the error notice at the end. A gift
                                    // carries only the sender with a fixed label instead of the
                                    // row text.
                                    if (newMsgCxt.contains("送出了")) {
                                        // 礼物
                                        roomMessages.add(new RoomMessage(msgUser, 3, "礼物"));
                                        Logger.debug("DYBase", "[fetchRoomMessages] 抓取到礼物：" + msgUser);
                                    } else if (newMsgCxt.contains("为主播点赞了") || newMsgCxt.contains(" 来了")) {
                                        // Likes and arrivals in the chat list are dropped here.
                                        // Those two kinds are reported from the audience script's
                                        // newAudienceList and newLikeList instead.
                                        continue;
                                    } else {
                                        Logger.debug("DYBase", "[fetchRoomMessages] 抓取到弹幕：" + newMsgCxt);
                                        // The reported text comes from the emoji-text span, not
                                        // the full row text used for the key. Rows without that
                                        // span are logged and dropped.
                                        p_2 cxtEle = messageEle.h(selfWebView, ".//span[contains(@class, 'webcast-chatroom___content-with-emoji-text')]");
                                        if (cxtEle != null) {
                                            newMsgCxt = cxtEle.l("textContent");
                                            roomMessages.add(new RoomMessage(msgUser, 1, newMsgCxt));
                                        } else {
                                            Logger.debug("DYBase", "[fetchRoomMessages] 未知消息类型：newMsgCxt=" + newMsgCxt);
                                        }
                                    }
                                }
                                // The asset script's result is read from value.newAudienceList and
                                // value.newLikeList, and each string becomes one entry. A null
                                // result or a missing list adds nothing.
                                String audienceScript = AppUtils.readDecryptedAsset((Context) context, "common/douyin/douyin_get_room_interaction_msg.bin");
                                JSONObject audienceResult = p_2.d(selfWebView, audienceScript);
                                if (audienceResult != null) {
                                    JSONObject audienceObj = audienceResult.optJSONObject("value");
                                    if (audienceObj != null) {
                                        JSONArray arr = audienceObj.optJSONArray("newAudienceList");
                                        JSONArray likeArr = audienceObj.optJSONArray("newLikeList");
                                        if (arr != null) {
                                            for (int i = 0; i < arr.length(); i++) {
                                                roomMessages.add(new RoomMessage(arr.getString(i), 2, "进入直播间"));
                                            }
                                        }
                                        if (likeArr != null) {
                                            for (int i = 0; i < likeArr.length(); i++) {
                                                roomMessages.add(new RoomMessage(likeArr.getString(i), 4, "点赞"));
                                            }
                                        }
                                    }
                                }
                                // 清理旧消息
                                if (lastMessages != null) {
                                    lastMessages.clear();
                                }
                                lastMessages = newMessages;
                                // The only successful exit. It can return an empty array when
                                // every row was old or skipped.
                                return roomMessages.toArray(new RoomMessage[0]);
                            } catch (Exception e) {
                                Logger.errorWithException("DYBase", "[fetchRoomMessages] 处理弹幕元素时出错：", e);
                            }
                        } else {
                            // An empty row list is handled like a failure: the method goes on to
                            // append the error notice.
                            Logger.verbose("DYBase", "[fetchRoomMessages] 没有新弹幕");
                        }
                    }
                }
            } else {
                Logger.debug("DYBase", "[fetchRoomMessages] 未知的页面地址：" + pageUrl);
            }
        } else {
            Logger.debug("DYBase", "[fetchRoomMessages] 页面停留在“我的”，返回 ERROR");
        }

        // 未能正常获取消息时，追加一条提示消息告诉用户消息异常
        roomMessages.add(new RoomMessage("",
                5,
                "获取直播间消息异常，观众互动可能受影响。请稍作等待，如仍无好转则建议您重新运行此方案。"));
        // Reached by a null URL, running preparation, the account page, an unknown URL, an
        // unloaded chat, the ended banner, an empty row list or an exception. In each case the
        // notice is the last entry of the array.
        return roomMessages.toArray(new RoomMessage[0]);
    }

    /**
     * Both WebViews are destroyed and nulled. This makes login's loop condition false and lets
     * createView build fresh ones on its next call; reset then clears the flags.
     */
    @Override
    public final void release() {
        AppUtils.destroyWebView(selfWebView);
        AppUtils.destroyWebView(liveWebView);
        selfWebView = null;
        liveWebView = null;

        reset();
    }

    /**
     * Each new WebView gets height 0 and weight 1, so the two split the layout's height equally. A
     * WebView is created, loaded and added only when its field is null, so calling this again
     * without release returns an empty layout.
     */
    @Override
    public final View createView() {
        Context ctx = (Context) context;

        LinearLayout view = new LinearLayout(ctx);
        view.setOrientation(LinearLayout.VERTICAL);
        {
            // 个人中心页
            if (selfWebView == null) {
                selfWebView = new com.garrato.af_pub.webview.CustomWebView(ctx, null, false);
                LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
                selfWebView.setLayoutParams(webViewParams);

                selfWebView.loadUrl("https://www.douyin.com/user/self?from_tab_name=main&is_from_mobile_home=1&showTab=post");
                view.addView(selfWebView);
            }
            // 直播后台
            if (liveWebView == null) {
                liveWebView = new com.garrato.af_pub.webview.CustomWebView(ctx, null, false);
                LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
                liveWebView.setLayoutParams(webViewParams);

                liveWebView.loadUrl("https://eos.douyin.com/livesite/live/current");
                view.addView(liveWebView);
            }
        }
        return view;
    }

    /**
     * Returns 1 when the backend shows the play-live button, 2 when the current-room area shows
     * not live, and 3 otherwise, including a null URL or any page other than the current-live
     * page. live is flipped only on a change, so each start and end is logged once.
     */
    @Override
    public final int getStreamingState() {
        String pageUrl = p_2.m(liveWebView);
        if (pageUrl != null) {
            if (pageUrl.contains("https://eos.douyin.com/livesite/live/current")) {
                // 在直播间页面
                p_2 liveEle = p_2.f(liveWebView, "//button[contains(@class, 'okee-current-live-btn') and contains(text(), '播放直播画面')]");
                if (liveEle != null) {
                    if (!live) {
                        live = true;
                        Logger.debug("DouyinTgInteractor", "[getStreamingState] 直播开始");
                    }
                    return 1;
                } else {
                    p_2 noLiveEle = p_2.f(liveWebView, "//div[contains(@id,'current-live-room')]//div[text()='未开播']");
                    if (noLiveEle != null) {
                        if (live) {
                            live = false;
                            Logger.debug("DouyinTgInteractor", "[getStreamingState] 直播结束");
                        }
                        return 2;
                    } else {
                        Logger.debug("DouyinTgInteractor", "[getStreamingState] 错误");
                        return 3;
                    }
                }
            } else {
                Logger.debug("DouyinTgInteractor", "[getStreamingState] 错误：不在直播页面");
                // The expected URL is passed to the WebView here, but this call still returns 3;
                // the state is read again on a later call.
                p_2.o(liveWebView, "https://eos.douyin.com/livesite/live/current");
                return 3;
            }
        } else {
            Logger.debug("DouyinTgInteractor", "[getStreamingState] 错误：未正确获取到网页地址");
            return 3;
        }
    }

    /**
     * 登录
     */
    @Override
    public final boolean login() {
        // Polls about once a second for up to 30 seconds while both WebViews exist. Each pass
        // first needs the account page to show the account-number text. It then writes guide flags
        // into localStorage on the backend page and counts the login as done when the current-live
        // page has the room element or the home page shows the live-data text. Returns false on
        // timeout or once a WebView is released.
        Logger.debug("DYBase", "[login - 执行登录方法]");
        long start = System.currentTimeMillis();
        boolean loginResult = false;
        while (selfWebView != null && liveWebView != null) {
            Logger.debug("DYBase", "[checkLiveLogin - 检查'直播间'页面的登录状态]");
            p_2 nickNameEle = p_2.f(selfWebView, "//span[contains(text(),'抖音号')]");
            if (nickNameEle != null) {
                Logger.debug("DYBase", "[checkLiveLogin] 已经登录");

                // 登录成功后，在直播后台页面设置 localStorage
                String script = "(function(){" +
                        "localStorage.setItem('GUIDE_LOCAL_CONFIG_KEY',JSON.stringify({" +
                        "'aigcWords':true,'GUIDE_SHELF_UPGRADE':true,'GUIDELOCALPUSHKEY':true," +
                        "'GUIDE_DATA_SCREEN_KEY':true,'GUIDELOTTERYLOCALKEY':true}));" +
                        "return {success: true}})()";
                // This localStorage write repeats on every pass where the account check succeeds,
                // and its result is not checked.
                p_2.d(liveWebView, script);

                String livePageUrl = p_2.m(liveWebView);
                // 判断逻辑：在直播页面找到 #current-live-room 元素 或者 在直播总览页面找到“直播数据”文本
                boolean isLogin = (livePageUrl != null && (
                        (livePageUrl.contains("https://eos.douyin.com/livesite/live/current") && p_2.f(liveWebView, "//div[@id='current-live-room']") != null) ||
                                (livePageUrl.contains("https://eos.douyin.com/livesite/live/home") && p_2.f(liveWebView, "//div[contains(text(),'直播数据')]") != null)
                ));
                if (isLogin) {
                    Logger.debug("DouyinTgInteractor", "[checkTgLogin] 已经登录");
                    Logger.debug("DYBase", "[login] 登录成功");
                    loginResult = true;
                    break;
                }
                else {
                    Logger.debug("DouyinTgInteractor", "[checkTgLogin] '团购后台'未登录");
                }
            }

            // The 30000 ms limit is checked after each pass, so the last pass may overrun it by
            // however long its lookups take.
            if (System.currentTimeMillis() - start >= 30000) break;
            AppUtils.sleep(1000);
        }
        return loginResult;
    }

    /**
     * 禁言直播间用户
     * @param userName 用户名称
     * @return 成功或失败
     */
    @Override
    public final boolean muteLiveRoomAudience(String userName) {
        // The name goes into XPath contains(), so matching is by substring and only the first
        // matching row is used. The steps are: show the row's hover button, run the mouse-over
        // asset on its second span, act on the set-as element, run the mouse-out asset, and hide
        // the hover button again whether or not that worked. The result stays false unless the
        // set-as element is found.
        StringJoiner.logWithValue("[muteLiveRoomAudience] 禁言：", userName, "DouyinTgInteractor");
        // 找到该用户评论弹幕上的悬浮按钮
        String muteEleSelector = StringJoiner.concat("//div[contains(@class,'item-name') and contains(text(),'", userName,
                "')]/ancestor::*[contains(@class,'item-x')]//div[contains(@class,'hover-button')]");
        p_2[] muteEles = p_2.j(liveWebView, muteEleSelector, true, 1);

        boolean result = false;
        // 找到后显示悬浮按钮，鼠标移入后点击“设为”按钮
        if (muteEles != null) {
            p_2 muteEle = muteEles[0];
            Logger.debug("DouyinTgInteractor", "[muteLiveRoomAudience] 找到用户弹幕：" + muteEle);
            // 1）先让悬浮按钮可见
            muteEle.c("function(el){el.style.display='block'}");
            p_2 muteTriggerEle = p_2.f(liveWebView,
                    "//div[contains(@class,'item-name') and contains(text(),'" + userName
                            + "')]/ancestor::*[contains(@class,'item-x')]//div[contains(@class,'hover-button')]//span[2]");
            StringJoiner.logElementPresence("[muteLiveRoomAudience] hover按钮", muteTriggerEle, "DouyinTgInteractor");
            if (muteTriggerEle != null) {
                Context ctx = (Context) context;
                muteTriggerEle.c(AppUtils.readDecryptedAsset(ctx, "common/general/mouseOver.bin"));
                // 2）找到禁言按钮并点击
                p_2 muteButton = p_2.f(liveWebView, "//div[contains(text(),'设为')][2]");
                StringJoiner.logElementPresence("[muteLiveRoomAudience] 禁言按钮: ", muteButton, "DouyinTgInteractor");
                if (muteButton != null) {
                    result = muteButton.a();
                }
                muteTriggerEle.c(AppUtils.readDecryptedAsset(ctx, "common/general/mouseOut.bin"));
            }
            muteEle.c("function(el){el.style.display='none'}");
        } else {
            Logger.debug("DouyinTgInteractor", "[muteLiveRoomAudience]:未找到该用户的评论 ");
            result = false;
        }
        // 返回结果
        Logger.debug("DouyinTgInteractor", "[muteLiveRoomAudience] 禁言结果: " + result);
        return result;
    }

    /**
     * Only states 2 and 1 do anything. State 2 resets the flags. State 1 marks streaming and
     * starts a TaskRunnable thread, guarded by prepareStarted under lock so repeated 1 events
     * start no second thread. reset does not clear prepareStarted, so a new thread starts only
     * while it is false.
     */
    @Override
    public final void onStreamingStatesChanged(int streamingState) {
        Logger.debug("DYBase", "[onStreamingStatesChanged] 直播状态改变：".concat(StringJoiner.stateName(streamingState)));
        // 直播结束时重置状态，开播时启动直播准备检查
        if (streamingState == 2) {
            reset();
        } else if (streamingState == 1) {
            synchronized (lock) {
                streaming = true;
                if (!prepareStarted) {
                    prepareStarted = true;
                    Logger.debug("DYBase", "[startPrepareLiveRoom] - 启动直播准备检查");
                    new Thread(new TaskRunnable(10, this)).start();
                } else {
                    Logger.warn("DYBase", "[onStreamingStatesChanged] - 忽略重复直播准备检查");
                }
            }
        }
    }

    /**
     * Fetches a fresh list, caches it in productList and converts it. On timeout productList
     * becomes null and so does the result, and any exception is logged and also gives null.
     */
    @Override
    public final ProductInfo[] getCartProductsInfo() {
        Logger.debug("DouyinTgInteractor", "[getCartProductsInfo]");
        ProductInfo[] result;
        try {
            // 获取原始商品列表并保存
            this.productList = httpProductInfos();
            // 转换为商品数组
            result = parseProducts(this.productList);
        } catch (Exception e) {
            Logger.errorWithException("DouyinTgInteractor", "[getCartProductsInfo] 获取商品信息失败: ", e);
            result = null;
        }
        return result;
    }

    /** 讲解商品 */
    @Override
    public final boolean promoteProductByProductId(String productId) {
        // Loads the list only when the cache is null or empty and enlarges the product list once.
        // It then promotes either a random position or the row whose draggable id contains
        // productId.
        StringJoiner.logWithValue("[promoteProduct] 讲解商品：", productId, "DouyinTgInteractor");
        if (productList == null || productList.length() == 0) {
            Logger.debug("DouyinTgInteractor", "[promoteProductByProductId] productList为空，开始获取商品列表");
            productList = httpProductInfos();
        }
        // 先拉长商品列表范围
        if (!scrollHeightChanged) {
            enlargeProductList();
        }
        boolean result;
        if (productId == null || productId.isEmpty()) {
            // 未指定商品时随机讲解其中一个商品
            result = productList != null && productList.length() != 0 && handlePromoteByPosition(new Random().nextInt(productList.length()) + 1);
        } else {
            // 获取元素
            p_2 cancelEle = p_2.f(liveWebView, "//div[contains(@data-rbd-draggable-id, '" + productId + "')]//div[text()='取消讲解']");
            // An existing cancel-promotion element on the same row is acted on before the promote
            // element is looked up.
            if (cancelEle != null) {
                cancelEle.a();
            }
            p_2 promote = p_2.t(liveWebView, StringJoiner.concat("//div[contains(@data-rbd-draggable-id, '", productId, "')]//div[text()='讲解']"), 3000);
            if (promote != null) {
                result = promote.a();
                // The acknowledgement alert is handled after promoting, but the result reflects
                // only the promote step.
                p_2 i = p_2.t(liveWebView, "//div[contains(@class,'okee-current-live-alert')]//button[text()='我知道了']", 3000);
                if (i != null) {
                  i.a();
                }
            } else {
                Logger.debug("DouyinTgInteractor", "[handlePromoteById]: 未找到讲解按钮");
                result = false;
            }
        }
        Logger.debug("DouyinTgInteractor", "[promoteProductByProductId] 讲解结果：" + (result ? "成功" : "失败"));
        return result;
    }

    /** 讲解商品 */
    @Override
    public final boolean promoteProductByPosition(int position) {
        // The position is passed through unchecked, so a value with no matching row gives false.
        Logger.debug("DouyinTgInteractor", "[promoteProductByPosition] position:：" + position);
        // 若未改变滚动范围，则改变
        if (!scrollHeightChanged) {
            enlargeProductList();
        }

        boolean result = handlePromoteByPosition(position);
        Logger.debug("DouyinTgInteractor", "[promoteProductByPosition] 讲解结果：" + (result ? "成功" : "失败"));
        return result;
    }

    /** 发送弹幕 */
    @Override
    public final boolean sendInteractionMessage(String msgBody) {
        // Messages longer than 50 UTF-16 chars are cut, so 60 chars keep the first 50. Success
        // needs the empty input frame to appear, the textarea step to succeed and the send-button
        // step to succeed. If the frame is missing but the textarea exists, the textarea is given
        // an empty string and false is returned.
        if (msgBody.length() > 50) {
            msgBody = msgBody.substring(0, 50);
        }
        // 1. 等待发送文本框加载
        p_2 inputFrame = p_2.t(liveWebView, "//div[contains(@class,'text-input')]//div[contains(@class,'text-') and normalize-space(text()) = '' ]", 3000);
        p_2 inputEle = p_2.f(liveWebView, "//textarea[contains(@placeholder,'输入评论，Enter键发送')]");
        boolean result = false;

        if (inputFrame != null) {
            // 2. 输入文本
            if (inputEle != null && inputEle.n(msgBody)) {
                // 3. 点击发送按钮
                result = p_2.b(liveWebView,
                        "//div[contains(@class,'input-wrap')]" + "//div[text()='发送']");
            }
        } else if (inputEle != null) {
            inputEle.n("");
        }

        if (result) {
            StringJoiner.logWithValue("[sendInteractionMessage] 发送弹幕成功：", msgBody, "DouyinTgInteractor");
        } else {
            Logger.error("DouyinTgInteractor", "[sendInteractionMessage] 发送弹幕失败：" + msgBody);
        }
        return result;
    }

    /** 查看缓存中的商品列表 */
    @Override
    public final ProductInfo[] peekCartProductsInfo() {
        // Uses only the list cached by the last fetch, with no page access, and returns null if
        // nothing is cached.
        Logger.debug("DouyinTgInteractor", "[peekCartProductsInfo]");
        return parseProducts(productList);
    }

    /** 拉长滚动范围 */
    public final void enlargeProductList() {
        // Acts only while the list-wrap height is under 30000: the container's vertical overflow
        // is made visible and the list is set to 40000px. Example: a height of 800 is stretched
        // and the flag set, and a later run would read 40000 and change nothing. If the height is
        // already 30000 or more the flag stays false, so callers run this again on each promotion.
        p_2 scrollEle = p_2.t(liveWebView, "//div[contains(@class,'list-wrap')]", 3000);
        if (scrollEle != null) {
            int scrollHeight = Integer.parseInt(scrollEle.l("clientHeight"));
            if (scrollHeight < 30000) {
                p_2 scrollContainer = p_2.t(liveWebView, "//div[contains(@class,'live-card-list')]", 3000);
                if (scrollContainer != null) {
                    scrollContainer.c("function(el) { el.style.overflowY = 'visible' }");
                    scrollEle.c("function(el) { el.style.height = '40000px' }");
                    scrollHeightChanged = true;
                    Logger.debug("DouyinTgInteractor", "[changeScrollHeight] 拉长商品列表成功");
                } else {
                    Logger.debug("DouyinTgInteractor", "[changeScrollHeight] scroll_container 不存在，拉长商品列表失败");
                }
            }
        } else {
            Logger.debug("DouyinTgInteractor", "[changeScrollHeight] scroll_ele 不存在，拉长商品列表失败");
        }
    }

    /**
     * 按位置执行讲解操作
     * @param position 商品位置
     * @return 讲解结果
     */
    public final boolean handlePromoteByPosition(int position) {
        // Rows are matched by an input whose value equals the position string. The same cancel,
        // promote and alert steps as promoteProductByProductId follow, and the result is false
        // when no promote element appears for that position.
        boolean result;

        // 存在“取消讲解”按钮说明-讲解正在进行中 切到其他商品讲解的情况
        p_2 cancelEle = p_2.f(liveWebView,
                "//div[contains(@class,'render-item')]//input[@value='" + String.valueOf(position) + "']" +
                        "/ancestor::*[contains(@class,'render-item')]//div[text()='取消讲解']");
        if (cancelEle != null) {
            Logger.debug("DouyinTgInteractor", "[handlePromoteByPosition] 先点击取消讲解");
            cancelEle.a();
        }

        // 找到指定商品的“讲解”按钮
        p_2 promote = p_2.t(liveWebView,
                StringJoiner.concat("//div[contains(@class,'render-item')]//input[@value='", String.valueOf(position),
                        "']/ancestor::*[contains(@class,'render-item')]//div[text()='讲解']"),3000);
        if (promote != null) {
            result = promote.a();
            p_2 i = p_2.t(liveWebView, "//div[contains(@class,'okee-current-live-alert')]//button[text()='我知道了']", 3000);
            if (i != null) {
                i.a();
            }
        } else {
            Logger.debug("DouyinTgInteractor", "[handlePromoteByPosition]: 未找到讲解按钮");
            result = false;
        }
        return result;
    }

    /** 获取商品列表 */
    public final JSONArray httpProductInfos() {
        // Runs the fetch asset script, then reads window.__af_goods_list every 500 ms until a JSON
        // array appears or 3000 ms pass. The sleep comes before each read, so there are about six
        // reads in all, and null is returned if none gives an array.
        String productScript = AppUtils.readDecryptedAsset((Context) context, "common/douyin/douyin_tg_fetch_product_list.bin");
        p_2.d(liveWebView, productScript);

        long timeoutMs = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < timeoutMs) {
            // 尝试读取脚本写入的全局值 __af_goods_list
            AppUtils.sleep(500);
            String readScript = "(function(){ return { success:true, value:window.__af_goods_list || null } })()";
            JSONObject pulled = p_2.d(liveWebView, readScript);
            if (pulled != null) {
                JSONArray arr = pulled.optJSONArray("value");
                if (arr != null) {
                    Logger.debug("DouyinTgInteractor", "[httpProductInfos] 成功获取商品列表，数量: " + arr.length());
                    return arr;
                }
            }
        }
        Logger.error("DouyinTgInteractor", "[httpProductInfos] 获取商品列表超时");
        return null;
    }

    /**
     * Keeps, in order, entries whose product_base_info has a non-empty name and product_id.
     * org.json optString gives an empty string for a missing key, so such entries are dropped. A
     * null or empty input gives null, while a non-empty input with no usable entry gives an empty
     * array.
     */
    public static ProductInfo[] parseProducts(JSONArray originalProductList) {
        ProductInfo[] orderProductList;
        if (originalProductList != null && originalProductList.length() != 0) {
            ArrayList<ProductInfo> productMap = new ArrayList<>();
            for (int i = 0; i < originalProductList.length(); i++) {
                JSONObject product = originalProductList.optJSONObject(i);
                if (product != null) {
                    // 尝试提取商品基础信息
                    JSONObject baseInfo = product.optJSONObject("product_base_info");
                    if (baseInfo != null) {
                        String productName = baseInfo.optString("name");
                        String productId = baseInfo.optString("product_id");

                        // 确保商品名称和ID存在
                        if (!productName.isEmpty() && !productId.isEmpty()) {
                            productMap.add(new ProductInfo(productName, productId));
                            Logger.debug("DouyinTgInteractor", "商品信息: " + productName + " (ID: " + productId + ")");
                        }
                    }
                }
            }
            // 转换为商品数组
            orderProductList = productMap.toArray(new ProductInfo[0]);
        } else {
            orderProductList = null;
        }
        return orderProductList;
    }

    /**
     * Clears the page-setup and live flags, so the next fetch redoes the DOM cleanup and observer
     * injection and the next promotion enlarges the list again. Only streaming is written under
     * lock, and prepareStarted, lastMessages, lastEndedTime and productList are left as they are.
     */
    public final void reset() {
        domCleaned = false;
        observerInjected = false;
        synchronized (lock) {
            streaming = false;
        }
        Logger.debug("DYBase", "[reset] 重置后的状态：" + streaming);

        scrollHeightChanged = false;
        live = false;
    }
}
