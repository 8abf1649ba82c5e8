/*
 * Drives each platform interactor class (KuaishouInteractor, DouyinInteractor, LiveRoomInteractor
 * at indices 0 and 1, DouyinXdInteractor, XiaohongshuInteractor, DemonInteractor2) against HTML
 * registered in Pages.sites under the addresses each one loads. It also covers one full
 * CoreService run and the element-lookup helper. A test registers its pages, builds the interactor
 * and calls getContentView. It then calls login, state, fetch, send and mute through
 * Pages.onWorker and compares the results. Script answers that the static pages cannot give are
 * queued in Pages.hiddenAnswers, in the order the test expects them to be used.
 */
package com.garrato.af_pub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import app.kuaishou.KuaishouInteractor;
import app.kuaishou.RoomMessage;

/** The platform interactors against pages the WebView stand-in serves under the platforms' addresses. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Pages.class)
public class InteractorsTest {
    /**
     * Robolectric's application context, fetched again in setUp; every interactor built here takes
     * it.
     */
    private Context context;

    @Before
    public void setUp() {
        // Pages.sites is static and shared by all tests, so pages registered by an earlier test
        // are dropped before each one.
        Pages.clearSites();
        context = RuntimeEnvironment.getApplication();
    }

    /** A platform page; the app's element helper is taken as injected already. */
    private static String page(String body) {
        // Every test page goes through here, so each declares UTF-8, which the Chinese names and
        // markers in selectors and assertions rely on.
        return "<html><head><meta charset='utf-8'><script>window.AndroidElementAPI={};</script></head><body>" + body + "</body></html>";
    }

    /** Whether the page's send control went off with this text (the test pages mark it). */
    private static boolean sent(com.tencent.smtt.sdk.WebView web, String text) throws Exception {
        // The test pages' send buttons write the input's value into a data-sent attribute on
        // click, so a non-null lookup means the button fired with exactly this text. The text is
        // spliced into the XPath unescaped, so it must contain no single quote.
        return Pages.onWorker(() -> androidx.activity.p_2.u(web, "//*[@data-sent='" + text + "']") != null);
    }

    /**
     * Renders each message as "type nickname text" and joins them as Arrays.toString does, e.g.
     * "[1 张三 多少钱]".
     */
    private static String texts(RoomMessage[] messages) {
        // A null batch stays null rather than becoming "[]". Tests can then assertNull an
        // unchanged fetch, and the replay test appends the word null for it.
        return messages == null ? null : Arrays.toString(Arrays.stream(messages)
                .map(m -> m.type + " " + m.nickname + " " + m.text).toArray());
    }

    @Test
    public void kuaishouReadsNewCommentsNewestFirstWithoutTheHostsOrItsOwnAndSends() throws Exception {
        // The header names the host 小店. The comment c-102 carries the 主播 tag and the host's name.
        // Clicking 发送 appends c-104 under the same name, holding the input's current value.
        Pages.sites.put("https://zs.kwaixiaodian.com/page/helper", page(
                  "<div id='main-header'><div class='nickname--x'>小店</div></div><div>实时数据</div>"
                + "<div id='list'>"
                + "<div class='comment-items' id='c-101'><span class='username--a'>张三</span><span class='replied-content--b'>多少钱</span></div>"
                + "<div class='comment-items' id='c-102'><div class='tag--a'>主播</div><span class='username--a'>小店</span><span class='replied-content--b'>欢迎</span></div>"
                + "<div class='comment-items' id='c-103'><span class='username--a'>李四</span><span class='replied-content--b'>有优惠吗</span></div>"
                + "</div><input class='ant-input' value=''>"
                + "<div class='live-panel'><span onclick=\"var d=document.createElement('div');d.className='comment-items';d.id='c-104';"
                + "d.innerHTML='<span class=username--a>小店</span><span class=replied-content--b>'+document.querySelector('input').value+'</span>';"
                + "document.getElementById('list').appendChild(d)\">发送</span></div>"));
        KuaishouInteractor kuaishou = new KuaishouInteractor(context);
        kuaishou.getContentView();
        assertTrue(Pages.onWorker(kuaishou::login));
        assertEquals(1, (int) Pages.onWorker(kuaishou::getStreamingState));
        // Only the two viewers' comments come back, c-103 before c-101, each as type 1; the host's
        // tagged comment c-102 is not among them.
        assertEquals("[1 李四 有优惠吗, 1 张三 多少钱]", texts(Pages.onWorker(kuaishou::fetchRoomMessages)));
        // A second fetch over the unchanged list gives null, not an empty array.
        assertNull(Pages.onWorker(kuaishou::fetchRoomMessages));
        // Its own message comes back in the room under the shop's name, and is not read again.
        assertTrue(Pages.onWorker(() -> kuaishou.sendInteractionMessage("欢迎新朋友")));
        // The appended div holding the sent text shows that the click went through with the typed
        // message.
        assertTrue(Pages.onWorker(() -> androidx.activity.p_2.f(kuaishou.webView, "//span[text()='欢迎新朋友']") != null));
        assertNull(Pages.onWorker(kuaishou::fetchRoomMessages));
    }

    @Test
    public void aKuaishouPlanRunsThroughItsInteractorFromLoginToTheRoomsComments() throws Exception {
        // The plan store and the cached RecordDatabase instance are reset, so this run starts from
        // empty storage.
        Plans.resetStore();
        com.garrato.af_pub.records.RecordDatabase.instance = null;
        // The signed-in server is stopped in the finally block, so it is shut down even when an
        // assertion fails.
        stubs.StubServer server = Stub.signedIn();
        try {
            Pages.sites.put("https://zs.kwaixiaodian.com/page/helper", page("<div id='main-header'><div class='nickname--x'>小店</div></div>"
                    + "<div>实时数据</div><div class='comment-items' id='c-7'><span class='username--a'>张三</span>"
                    + "<span class='replied-content--b'>多少钱</span></div>"));
            // The platform key kuaishou is what the assertion below expects to turn into a
            // KuaishouInteractor.
            String planId = Plans.add(new com.garrato.af_pub.plans.PlanDetails("x", "快手方案", "kuaishou"));
            // Started as the dashboard starts a plan once its launch check has passed.
            com.garrato.af_pub.core.CoreService service = org.robolectric.Robolectric.buildService(com.garrato.af_pub.core.CoreService.class,
                    new android.content.Intent(context, com.garrato.af_pub.core.CoreService.class).putExtra("plan_id", planId)
                            .putExtra("***demonstration***", false)).create().startCommand(0, 1).get();
            assertTrue(service.currentPlayer instanceof KuaishouInteractor);
            // Up to five rounds. Each idles the main looper by three simulated seconds so
            // scheduled work runs, then waits for the question to reach the web session's Q&A
            // list. The loop ends as soon as it is there.
            for (int i = 0; i < 5 && !String.valueOf(service.webSession == null ? null : service.webSession.audienceQAList).contains("多少钱"); i++) {
                org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
                Stub.await(() -> service.webSession != null && String.valueOf(service.webSession.audienceQAList).contains("多少钱"));
            }
            // Live once signed in; the comment is read and, with no preset answer, recorded unanswered.
            assertEquals("[多少钱::]", String.valueOf(service.webSession.audienceQAList));
            // The wait for interactionThread to become null keeps the worker from running on into
            // the next test.
            service.handleStop();
            Stub.await(() -> service.interactionThread == null);
        } finally {
            server.stop();
        }
    }

    @Test
    public void kuaishouReadsTheCartAndPromotesAProductByItsNumberOrAtRandom() throws Exception {
        StringBuilder rows = new StringBuilder();
        // Three cart rows, numbered 1 to 3 by their input's value. Each row's span flips between
        // 开始讲解 and 结束讲解 on click, so the row reading 结束讲解 is the one promoted.
        for (int n = 1; n <= 3; n++) {
            rows.append("<div class='row'><div class='list-item'><div><input value='").append(n).append("'></div>")
                    .append("<span onclick=\"this.textContent=this.textContent=='开始讲解'?'结束讲解':'开始讲解'\">开始讲解</span></div></div>");
        }
        // The goods list has three entries: a titled one with id 11, an untitled one with id 12,
        // and a titled one with no commodityId.
        Pages.sites.put("https://zs.kwaixiaodian.com/page/helper", page(
                "<script>window.__af_goods_list=[{title:'柳州螺蛳粉',commodityId:11},{title:'',commodityId:12},{title:'酸辣粉'}];</script>"
                + "<div class='ant-spin-container'><div data-test-id='virtuoso-scroller'>" + rows + "</div></div>"
                + "<span onclick=\"this.setAttribute('data-confirmed','yes')\">确 定</span>"));
        KuaishouInteractor kuaishou = new KuaishouInteractor(context);
        kuaishou.getContentView();
        // Untitled entries are left out; a missing id reads 0.
        assertEquals("[柳州螺蛳粉 11, 酸辣粉 0]", Arrays.toString(Arrays.stream(Pages.onWorker(kuaishou::getCartProductsInfo))
                .map(p -> p.title + " " + p.id).toArray()));
        // Position 2 is expected to click the second row's span.
        assertTrue(Pages.onWorker(() -> kuaishou.promoteProductByPosition(2)));
        // Selects the input value of the row whose span now reads 结束讲解.
        String promoting = "//span[text()='结束讲解']/preceding-sibling::div/input/@value";
        // The script answers in the {success, value} shape. Result type 2 of document.evaluate is
        // the string type, so value is "2" when the second row was clicked.
        assertEquals("2", Pages.onWorker(() -> androidx.activity.p_2.d(kuaishou.webView,
                "({success:true,value:document.evaluate(\"" + promoting + "\",document,null,2,null).stringValue})")).optString("value"));
        // The 确 定 span marks itself confirmed when clicked, which shows the promotion was also
        // confirmed.
        assertTrue(Pages.onWorker(() -> androidx.activity.p_2.f(kuaishou.webView, "//span[@data-confirmed='yes']") != null));
        // Without a product id one of the listed numbers is picked at random.
        assertTrue(Pages.onWorker(() -> kuaishou.promoteProductByProductId("")));
    }

    @Test
    public void douyinGroupBuyFindsItsRoomOnceLiveAndReadsCommentsGiftsJoinsAndLikes() throws Exception {
        // The profile page shows the live badge linking to the room address. The console page is
        // registered both with and without the query, so either address serves it.
        Pages.sites.put("https://www.douyin.com/user/self?from_tab_name=main&is_from_mobile_home=1&showTab=post",
                page("<span>抖音号：1</span><a href='https://live.douyin.com/1'>直播中</a>"));
        String live = page("<div id='current-live-room'><button class='okee-current-live-btn'>播放直播画面</button></div>");
        Pages.sites.put("https://eos.douyin.com/livesite/live/current", live);
        Pages.sites.put("https://eos.douyin.com/livesite/live/current?tab=1", live);
        Pages.sites.put("https://live.douyin.com/1", page("<div id='chatroom'><div class='webcast-chatroom x'><div class='webcast-chatroom___list'>"
                + "<div class='webcast-chatroom___item x'><div><span>Lv</span><span>张三：</span><span class='webcast-chatroom___content-with-emoji-text'>多少钱</span></div></div>"
                + "<div class='webcast-chatroom___item x'><div><span>Lv</span><span>李四：</span><span>送出了小心心</span></div></div>"
                + "<div class='webcast-chatroom___item x'><div><img src='webcast_anchor_badge.png'><span>主播：</span><span>欢迎</span></div></div>"
                + "<div class='webcast-chatroom___item x'><div class='webcast-chatroom__room-message'>欢迎来到直播间</div></div>"
                + "</div></div></div>"));
        app.kuaishou.DouyinInteractor douyin = new app.kuaishou.DouyinInteractor(context);
        douyin.getContentView();
        assertTrue(Pages.onWorker(douyin::login));
        // The console's address may carry a query.
        Pages.onWorker(() -> {
            androidx.activity.p_2.o(douyin.liveWebView, "https://eos.douyin.com/livesite/live/current?tab=1");
            return null;
        });
        assertEquals(1, (int) Pages.onWorker(douyin::getStreamingState));
        // Before the room is found only the notice comes back.
        assertEquals(5, Pages.onWorker(douyin::fetchRoomMessages)[0].type);
        // Setting state 1 starts room preparation. The loop polls prepareStarted every 20 ms until
        // it clears, and roomUrl should then hold the link taken from the profile page.
        douyin.updateStreamingState(1);
        assertEquals("https://live.douyin.com/1", Pages.onWorker(() -> {
            while (douyin.prepareStarted) {
                Thread.sleep(20);
            }
            return douyin.roomUrl;
        }));
        // The observer script, then the joins and likes it collected.
        Pages.hiddenAnswers.add("{\"success\":true}");
        Pages.hiddenAnswers.add("{\"success\":true,\"value\":{\"newAudienceList\":[\"王五\"],\"newLikeList\":[\"赵六\"]}}");
        // The two viewer lines come back in reverse page order: the gift first (type 3, its text
        // read as 礼物), then the comment (type 1), then the collected join (2) and like (4). The
        // host's badged line and the room notice are not included.
        assertEquals("[3 李四 礼物, 1 张三 多少钱, 2 王五 进入直播间, 4 赵六 点赞]", texts(Pages.onWorker(douyin::fetchRoomMessages)));
        // Unlike KuaishouInteractor, an unchanged room here gives an empty array, not null.
        assertEquals("[]", texts(Pages.onWorker(douyin::fetchRoomMessages)));
    }

    /** A hidden room-message script's answer: entries of type, audience name (null: none) and comment. */
    private static String roomMessages(String... entries) {
        // Entries are read in threes (type, name, comment), so the argument count must be a
        // multiple of three.
        org.json.JSONArray value = new org.json.JSONArray();
        for (int i = 0; i < entries.length; i += 3) {
            try {
                // A null name gives an entry without an audience name, the case the interactors
                // pass over.
                value.put(new org.json.JSONObject().put("type", entries[i])
                        .put("audience", entries[i + 1] == null ? null : new org.json.JSONObject().put("name", entries[i + 1]))
                        .put("comment", entries[i + 2]));
            } catch (org.json.JSONException e) {
                // JSONException is checked; rethrowing it as AssertionError fails the test where
                // the bad entry was built.
                throw new AssertionError(e);
            }
        }
        // Wrapped in the {success:true, value:[...]} shape that the interactors' scripts answer
        // with.
        return "{\"success\":true,\"value\":" + value + "}";
    }

    @Test
    public void liveRoomLogsInOnEitherPlatformAndKeepsTheRoomEntriesEachOneReads() throws Exception {
        // The index-0 helper page holds the account name, an assistant tab that marks itself open
        // when clicked, and a frame loading the send-box page registered next.
        Pages.sites.put("https://lbs.kwailocallife.com/sandslash/live/liveHepler",
                page("<span class='nickname'>达人</span><ul><li onclick=\"this.className='open'\">跟播助手</li></ul>"
                + "<iframe src='https://lbs.kwailocallife.com/gengar/live/liveHepler'></iframe>"));
        Pages.sites.put("https://lbs.kwailocallife.com/gengar/live/liveHepler", page("<input placeholder='按回车键可直接发送' value=''>"
                + "<button class='ant-btn' onclick=\"this.setAttribute('data-sent',document.querySelector('input').value)\"><span>发 送</span></button>"));
        // The constructor's second argument picks the pages: 0 for this room, 1 for the Channels
        // room below.
        app.kuaishou.LiveRoomInteractor groupBuy = new app.kuaishou.LiveRoomInteractor(context, 0);
        groupBuy.getContentView();
        assertTrue(Pages.onWorker(groupBuy::login));
        // The assistant tab is opened.
        assertTrue(Pages.onWorker(() -> androidx.activity.p_2.f(groupBuy.mWebView, "//li[@class='open']") != null));
        // The group-buy room keeps comments only.
        Pages.hiddenAnswers.add(roomMessages("text", "张三", "多少钱", "like", "李四", ""));
        assertEquals("[1 张三 多少钱]", texts(Pages.onWorker(groupBuy::fetchRoomMessages)));
        // The entry with no audience name is skipped, and the rest of its batch is still read.
        Pages.hiddenAnswers.add(roomMessages("text", null, "公告", "text", "张三", "包邮吗"));
        assertEquals("[1 张三 包邮吗]", texts(Pages.onWorker(groupBuy::fetchRoomMessages)));
        // Messages go out from the assistant's frame, at most 40 characters.
        String longText = "欢迎新朋友".repeat(9);
        assertTrue(Pages.onWorker(() -> groupBuy.sendInteractionMessage(longText)));
        assertTrue(sent(groupBuy.mWebView, longText.substring(0, 40)));

        // Channels: signed out, the platform sends the page to its login, whose code is in a frame.
        Pages.sites.put("https://channels.weixin.qq.com/platform", page("<script>location.href='https://channels.weixin.qq.com/login.html'</script>"));
        Pages.sites.put("https://channels.weixin.qq.com/login.html", page("<iframe src='https://channels.weixin.qq.com/qrcode'></iframe>"));
        Pages.sites.put("https://channels.weixin.qq.com/qrcode", page("<div class='qrcode-wrap'><img src='qr.png'></div>"));
        app.kuaishou.LiveRoomInteractor channels = new app.kuaishou.LiveRoomInteractor(context, 1);
        channels.getContentView();
        assertEquals(false, Pages.onWorker(channels::login));
        Pages.hiddenAnswers.add(roomMessages("text", "张三", "多少钱", "like", "李四", "", "join", "王五", "", "gift", "赵六", ""));
        // Channels keeps likes (4) and joins (2) but drops the gift; only the comment carries
        // text.
        assertEquals("[1 张三 多少钱, 4 李四 , 2 王五 ]", texts(Pages.onWorker(channels::fetchRoomMessages)));
        Pages.hiddenAnswers.add(roomMessages("text", null, "公告", "text", "张三", "包邮吗"));
        assertEquals("[1 张三 包邮吗]", texts(Pages.onWorker(channels::fetchRoomMessages)));
    }

    @Test
    public void channelsSendsFromTheRoomFrameAndMutesAViewerThroughTheirMessage() throws Exception {
        // finder-nickname gives the signed-in name; the frame named live-room holds the room page.
        Pages.sites.put("https://channels.weixin.qq.com/platform", page("<h2 class='finder-nickname'>小店</h2>"
                + "<iframe name='live-room' src='https://channels.weixin.qq.com/micro/live'></iframe>"));
        // Clicking a viewer's name (张三:) shows the popover, whose 禁言 item marks itself done. The
        // send button carries a disabled class but still records the textarea's value on click.
        Pages.sites.put("https://channels.weixin.qq.com/micro/live", page(
                "<div class='live-message-scroller-container'><span class='message-username-desc'"
                + " onclick=\"document.getElementById('pop').style.display='block'\">张三:</span></div>"
                + "<div class='action-popover__inner' id='pop' style='display:none'><div onclick=\"this.className='done'\"> 禁言 </div></div>"
                + "<div class='live-message-input-container'><textarea class='message-input'></textarea>"
                + "<button class='weui-desktop-btn weui-desktop-btn_primary weui-desktop-btn_disabled'"
                + " onclick=\"this.setAttribute('data-sent',document.querySelector('textarea').value)\">发送</button></div>"));
        app.kuaishou.LiveRoomInteractor channels = new app.kuaishou.LiveRoomInteractor(context, 1);
        channels.getContentView();
        assertTrue(Pages.onWorker(channels::login));
        // 13 × 5 = 65 characters against the 60-character cap.
        String longText = "欢迎新朋友".repeat(13);
        assertTrue(Pages.onWorker(() -> channels.sendInteractionMessage(longText)));
        // At most 60 characters go out.
        assertTrue(sent(channels.mWebView, longText.substring(0, 60)));
        // 李四 has no message in the room, so muting fails. 张三 has one, and the 禁言 item ends up
        // clicked.
        assertEquals(false, Pages.onWorker(() -> channels.muteLiveRoomAudience("李四")));
        assertTrue(Pages.onWorker(() -> channels.muteLiveRoomAudience("张三")));
        assertTrue(Pages.onWorker(() -> androidx.activity.p_2.u(channels.mWebView, "//div[@class='done']") != null));
    }

    @Test
    public void douyinShopLogsInOnBothConsolesReadsTheRoomAndItsStateAndSendsFromTheControlConsole() throws Exception {
        // The control console shows the account name, the 直播中 header and the reply textarea with
        // its 发布 button. The second console's page holds only a userCenter element.
        Pages.sites.put("https://buyin.jinritemai.com/dashboard/live/control",
                page("<span class='btn-item-role-exchange-name__title'>达人</span><div class='navHeader'><span>直播中</span></div>"
                + "<textarea placeholder='回复观众或直接发评，enter一键发送'></textarea><div class='commentOperations'>"
                + "<div onclick=\"this.setAttribute('data-sent',document.querySelector('textarea').value)\">发布</div></div>"));
        Pages.sites.put("https://compass.jinritemai.com/talent", page("<div class='userCenter'></div>"));
        app.kuaishou.DouyinXdInteractor shop = new app.kuaishou.DouyinXdInteractor(context);
        shop.getContentView();
        assertTrue(Pages.onWorker(shop::login));
        Pages.hiddenAnswers.add(roomMessages("join", "王五", "", "text", "张三", "多少钱", "like", "李四", ""));
        // Joins (2) and likes (4) are kept alongside comments, in the order the script gave them.
        assertEquals("[2 王五 , 1 张三 多少钱, 4 李四 ]", texts(Pages.onWorker(shop::fetchRoomMessages)));
        // An entry that names no viewer is passed over; the rest of its batch is read.
        Pages.hiddenAnswers.add(roomMessages("text", null, "公告", "text", "张三", "包邮吗"));
        assertEquals("[1 张三 包邮吗]", texts(Pages.onWorker(shop::fetchRoomMessages)));
        assertEquals(1, (int) Pages.onWorker(shop::getStreamingState));
        // At most 50 characters go out from the control console.
        String longText = "欢迎新朋友".repeat(11);
        assertTrue(Pages.onWorker(() -> shop.sendInteractionMessage(longText)));
        assertTrue(sent(shop.liveControlWebView, longText.substring(0, 50)));
    }

    @Test
    public void xiaohongshuLogsInToItsConsoleReadsJoinsCommentsAndLikesAndSendsOnceTheBoxIsEmpty() throws Exception {
        // The textarea starts with the draft 草稿 and a counter reading 2. Its input handler keeps
        // the counter equal to the value's length.
        Pages.sites.put("https://ark.xiaohongshu.com/live_center_control", page("<div class='user-info-wrapper x'></div>"
                + "<div class='comment-input'><textarea oninput=\"document.getElementById('count').textContent=this.value.length\">草稿</textarea>"
                + "<div class='d-textarea-suffix-maxlength'><span id='count'>2</span></div>"
                + "<button onclick=\"this.setAttribute('data-sent',document.querySelector('textarea').value)\">发送</button></div>"));
        app.kuaishou.XiaohongshuInteractor ark = new app.kuaishou.XiaohongshuInteractor(context, 1);
        ark.getContentView();
        // The living-status script the login runs answers first.
        Pages.hiddenAnswers.add("{\"success\":true,\"value\":true}");
        assertTrue(Pages.onWorker(ark::login));
        Pages.hiddenAnswers.add(roomMessages("join", "王五", "", "text", "张三", "多少钱", "like", "李四", "", "share", "赵六", ""));
        // Join, comment and like come back; the share entry is dropped.
        assertEquals("[2 王五 , 1 张三 多少钱, 4 李四 ]", texts(Pages.onWorker(ark::fetchRoomMessages)));
        // With nothing queued, the following fetch gives null.
        assertNull(Pages.onWorker(ark::fetchRoomMessages));
        Pages.hiddenAnswers.add(roomMessages("text", null, "公告", "text", "张三", "包邮吗"));
        assertEquals("[1 张三 包邮吗]", texts(Pages.onWorker(ark::fetchRoomMessages)));
        // A box still holding text is emptied and the message waits for the next try; at most 40 go out.
        String longText = "欢迎新朋友".repeat(9);
        assertEquals(false, Pages.onWorker(() -> ark.sendInteractionMessage(longText)));
        assertTrue(Pages.onWorker(() -> ark.sendInteractionMessage(longText)));
        assertTrue(sent(ark.webView, longText.substring(0, 40)));
    }

    @Test
    public void anUnlistedPlatformReplaysAJoinTheFirstRoomMessageAndALikeFifteenSecondsApart() {
        // An unlisted platform key, other, with one room message added to the plan.
        com.garrato.af_pub.plans.PlanDetails plan = new com.garrato.af_pub.plans.PlanDetails("x", "方案", "other");
        plan.getInteractionInfo().getRoomMessageInteraction().addMessage("关注主播不迷路");
        app.kuaishou.DemonInteractor2 demo = new app.kuaishou.DemonInteractor2(context, plan);
        assertEquals(1, demo.getStreamingState());
        // The first fetch gives null; nothing is replayed until enough time has passed.
        assertNull(demo.fetchRoomMessages());
        StringBuilder replay = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Moving lastFetchTime back 15001 ms makes each fetch see just over 15 s since the
            // last one, without waiting.
            demo.lastFetchTime -= 15001;
            replay.append(texts(demo.fetchRoomMessages()));
        }
        // Three timed entries, in order: a join, the plan's one room message and a like, each
        // under the same name. After them comes null once the replay is used up. The join and like
        // carry no text, hence their null.
        assertEquals("[2 盛夏光年 null][1 盛夏光年 关注主播不迷路][4 盛夏光年 null]null", replay.toString());
    }

    @Test
    public void theElementHelperFindsInOrderWithinItsLimitAndInsideFrames() throws Exception {
        // Three paragraphs on the page, plus a frame named live-frame whose page holds the only b
        // element.
        Pages.sites.put("https://example.test/", page("<p>1</p><p>2</p><p>3</p>"
                + "<iframe name='live-frame' src='https://example.test/frame'></iframe>"));
        Pages.sites.put("https://example.test/frame", page("<b>框内</b>"));
        com.garrato.af_pub.webview.CustomWebView web = new com.garrato.af_pub.webview.CustomWebView(context);
        web.loadUrl("https://example.test/");
        String found = Pages.onWorker(() -> {
            StringBuilder text = new StringBuilder();
            for (androidx.activity.p_2 p : androidx.activity.p_2.j(web, "//p", false, 2)) {
                text.append(p.l("textContent"));
            }
            for (androidx.activity.p_2 p : androidx.activity.p_2.j(web, "//p", true, 5)) {
                text.append(p.l("textContent"));
            }
            text.append(androidx.activity.p_2.f(web, "//b") == null ? " no" : " b");
            text.append(" ").append(androidx.activity.p_2.u(web, "//b").l("textContent"));
            text.append(" ").append(androidx.activity.p_2.i(web, "//b", "live").l("textContent"));
            text.append(androidx.activity.p_2.t(web, "//i", 300) == null ? " none" : " i");
            return text.toString();
        });
        // The expected text joins every part in append order. It holds the two paragraph results
        // of the first call and the three of the second, followed by the frame results. " no" and
        // " none" are the markers the lambda appends when a lookup returns null.
        assertEquals("12321 no 框内 框内 none", found);
        // An answer that is no object is no answer.
        assertNull(androidx.activity.p_2.e("\"text\""));
        // The answer is a JSON string whose content is an object, so it is escaped twice: once for
        // Java and once inside the JSON string.
        assertEquals(true, androidx.activity.p_2.e("\"{\\\"success\\\":true}\"").optBoolean("success"));
    }
}
