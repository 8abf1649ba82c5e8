/*
 * Scripted interactor that acts out a live room without a real stream: a 1x1 web view, a fixed
 * cycle of streaming states, a fixed product list and random viewer messages. The `step` counter
 * is the shared state: only `getStreamingState` advances it, and `fetchRoomMessages` reads its
 * parity, so how often state is polled decides when messages appear. `release` tears down the web
 * view and clears anything queued on `handler`.
 */
package app.kuaishou;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.webview.CustomWebView;

import java.util.ArrayList;
import java.util.Random;

import app.core3.AppUtils;
import app.core3.Logger;

public final class DemonInteractor extends DemonInteractor2 {
    public final Handler handler;
    /**
     * Shared poll counter, kept between 0 and 81 by `getStreamingState`; its parity gates
     * `fetchRoomMessages`.
     */
    public int step = 0;
    public CustomWebView webView;

    public DemonInteractor(Context context, PlanDetails planDetails) {
        super(context, planDetails);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final View createView() {
        // Built lazily once and reused on later calls; the 1x1 layout keeps the page loaded while
        // taking almost no screen space.
        if (webView == null) {
            webView = new CustomWebView((Context) context);
            webView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
            webView.loadUrl("https://m.baidu.com");
        }
        return webView;
    }

    @Override
    public final void release() {

        AppUtils.destroyWebView(webView);
        // Passing null removes every pending callback and message on this main-thread handler, so
        // nothing queued runs after release.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final int getStreamingState() {
        // Incremented before the checks, so calls see steps 1–19 → 1, 20–39 → 3, 40–69 → 1 and
        // 70–81 → 2. At step 81 the counter resets to 0, so the next call sees step 1 again and
        // the cycle repeats every 81 calls.
        step++;
        if (step < 20) {
            return 1;
        }
        if (step < 40) {
            return 3;
        }
        if (step < 70) {
            return 1;
        }
        if (step > 80) { // 重置计数器
            step = 0;
        }
        return 2;
    }

    @Override
    public final boolean promoteProductByPosition(int position) {
        // Only logs the position; nothing is promoted, and the result is true for any position.
        Logger.debug("DebugDemonInteractor", String.format("Promote by position: %d", position));
        return true;
    }

    @Override
    public final ProductInfo[] getCartProductsInfo() {
        ArrayList<ProductInfo> res = new ArrayList<>();
        for (String s : "三太子 蟹皇脆脆面解馋小零食酥脆散装香脆干脆即食干脆面童年ZB\n【9.9元/50包】任味行掌心面干脆面营养干吃方便面火鸡面休闲零食ak\n南街村老北京方便面干吃干脆面酥脆童年酥脆油炸麻辣味捏碎搭配\n小浣熊经典粉包干脆面方便面休闲零食8090后童年口味干吃面整箱装\n【白象】白象30袋童年回忆怀旧方便面干泡两吃整箱单料包口味\n【19.9/16包】魔鬼爆辣干脆面干吃面香酥脆休闲零食整箱辣味解馋\n【白象】30袋童年回忆怀旧方便面干泡两吃整箱单料包红烧排骨味面ZB\n幸运方便面红排面70g*30+蟹皇面85g*24食用大量装泡面方便面美味\n三太子蟹黄香酥干脆面蟹皇面夜宵看剧即食办公室酥脆小零食干吃面\n【9.9元30包】三太子蟹黄干脆面蟹皇干吃面夜宵零食童年回忆小吃\n【到手50包】任味行掌心面干脆面干吃方便面火鸡面休闲美味零食速食\n【k总专属】童年蟹黄风味干脆面解馋小零食酥脆散装香脆即食30包整\n统一小当家干脆面16包干吃方便面掌心脆晚上充饥小零食品整箱装\n【华龙面天天见】今麦郎华龙面干吃酥脆更好吃红烧麻辣味整箱-LC\n【整箱36包】任味行蟹黄干脆面干吃面清真方便面休闲美味小零食\nD高美奇魔鬼辣干脆面掌心脆爆辣方便面零食新品上市买25袋送5袋\n康师傅方便面经典袋装五连包系列泡面红烧香辣牛肉面速食休闲零食\n今麦郎大今野1.5倍袋装大分量方便泡面番茄酸辣红烧牛肉速食整箱\n【一箱24包大份量】 红烧/香辣牛肉面整箱批发方便面泡面干吃方便面\n【多口味6桶】童年街口红烧香辣牛肉面老坛酸菜劲爽拉面冲泡速食\n今麦郎一袋半系列方便面袋装香辣红烧牛肉面口味宿舍懒人泡面整箱\n【6桶】边遇清真经典红烧牛肉面桶装泡面速食免煮面冲泡食品（新）\n同碗福炸酱面116g*5包方便面火鸡面咸蛋黄拌面夜宵速食泡面食品\n【双11先享】同碗福火鸡面泡面韩式速食拌面方便面代餐食品整箱夜宵\n金紫阳韩式火鸡面112g*5袋装免煮辣味火鸡面方便食用甜辣美味夜宵\n【白象】盒装火鸡面拌面火鸡/小龙虾葱油滋味组合方便面速食6盒ZB\n【白象】网红甜辣火鸡面/小龙虾拌面泡面10袋速食方便面泡面ZB\n白象 经典甜辣火鸡面袋装小龙虾酸辣组合速食爆辣麻辣方便拌面sc\n【新疆包邮】兰州牛肉面宵夜速食非油炸桶装泡面清真劲道鲜方便美味\n兰州牛肉面拉面煮食新鲜面添加美味甘肃天水甘谷辣椒健康食用265g\n正宗东北烤冷面爆汁烤冷速食小吃朝鲜族冷面家庭装芝士烤冷面面皮\n臭宝柳州螺蛳粉香辣尝鲜爆辣大片腐竹美食鲜香酸爽乐享组合5袋A04\n【好欢螺旗舰店】经典原味300g*3好欢螺螺蛳粉柳州正宗螺蛳粉米粉ss\n臭宝柳州螺蛳粉酸爽鲜香爆辣大片腐竹酸辣乐享版爆汁组合5袋A03\n【送同款1袋】螺胖子螺蛳粉柳州正宗胖子原味螺狮粉水煮美味310克袋\n【好欢螺官方旗舰店】柳州正宗加辣加臭400g*5袋地道螺蛳粉米粉\n【原味】水煮型320*6袋赠2包/电煮锅柳州灯泡厂孙姐酸辣螺蛳粉\n九月天加热麻酱米线6桶装味美免煮夜宵方便速食加热冲泡型粉丝\n【联系客服进粉丝群拼团】宛禾传统麻酱米线220g*2+土豆粉320g*1 h2\n【家庭特惠装】宛禾家庭装麻酱米线112g*10袋 0.8mm特色细米线 csw\n张顺心爆款韩式年糕火鸡面160g*6盒装甜辣免煮速食拌面辣白菜泡面\n【年糕火鸡面】嘿人部落韩式年糕火鸡面甜辣芝士炸酱味免煮拌面6盒\n10袋厂家直发武汉热干面拌面独立包装带调料劲道辣味传统酱香\n兴霸武汉热干面袋装180g*5包碱水面方便速食麻酱干拌面条香辣筋道\n【麻六记肉臊酸辣粉】四川正宗酸辣粉粗湿粉酱包肉臊包麻辣鲜香速食\n麻六记火锅粉＋酸辣粉组合川口感劲道麻鲜香辣宽鲜粉旅行即食冲泡\n豫道食品红薯粉黑金版酸辣粉135g×6桶重庆香辣非油炸速食宵夜清真\n丽星豆芽酸辣粉150g*6桶装大克重夜宵冲泡速食正宗招牌红薯酸辣粉\n【白象】重庆风味酸辣粉115g*6桶\n【蜀中桃子姐】手工酸辣粉出游旅行好物鲜湿红薯粉284g*8袋\n到手6桶】班干部酸辣粉非油炸红薯粉195g七包料宽粉酸辣粉夜宵速食\n【到手9桶！】麻六记酸辣粉256g*7+魔芋凉皮353g*2 冲泡麻辣速食夜宵\n【蜀中桃子姐】酸辣粉深夜解馋开胃好物川味解馋红薯粉284g*5袋\n【酸辣粉面】班干部好吃桶装酸辣粉免煮夜宵速食食品非油炸方便面\n丽星好嗨呦红薯酸辣粉117g*3桶大学生夜宵美食免煮冲泡经典酸辣粉\n云鲜美 【整箱9桶】地道酸辣粉桶装非油炸酸辣粉免煮冲泡酸辣粉A\n【麻六记】酸辣粉256g*7桶+凉皮2桶方便速食免煮便捷地道美食\n210g大桶重庆酸辣粉红薯粉宽粉免煮冲泡速食粉丝红黑金版酸辣粉\n豫道粉面菜蛋6桶冲泡酸辣粉丝速食泡面鲜香美味懒人宵夜清真食品\n麻六记经典酸辣粉256g四川正宗酸辣粉粗湿粉酱包原味麻辣鲜香特色\nHUAWEIFANG 华味坊酸汤面叶美味速食宿舍即食出游旅行方便汤鲜\nHUAWEIFANG 华味坊甄选酸汤面叶美味速食宿舍即食出游旅行方便\n华味坊【酸汤面叶】多口味速食泡面汤鲜美味宿舍即食出游方便鲜香\n土豆粉无料包180g方便速食美食好味道凉拌加热爽口美味\n宛禾砂锅土豆粉5袋组合装老味道方便速食美食夜宵酸辣粉 c\n宛禾砂锅土豆粉320g*4袋+火锅面*4 夜宵肥汁螺蛳粉麻辣烫 csw\n【白象】盒装香菜拌面107g/葱油拌面114g*6盒/12盒装zb\n【白象官方】白象香菜面汤好喝三口味火鸡面三口味高汤面组合\n【10-20袋】童年街口香菜面袋速食免煮宿舍零食宵夜拌面泡面方便面\n【白象】香菜面方便面五合一醇香爆香口味美味鲜香10袋zb\n【10-20袋】童年街口香菜面袋速食免煮宿舍零食宵夜拌面泡面方便面\n【真的有肉】康师傅御品盛宴大肉块香菜香辣红烧多口味方便面速食面\npaldo/八道 韩国原装进口甄选八道御膳一品/极地辣味韩式炸酱面\n豫道非油炸香辣重庆小面6桶装麻辣鲜香冲泡懒人宵夜速食清真食品\n妙丫头土豆泥泥面孜然麻辣味/韩式火鸡味*4桶方便速食冲泡即食\n妙丫头土豆泥泥火鸡面*4桶韩式甜辣味方便速食冲泡即食拌面夜宵\n妙丫头土豆泥泥面乐享版*4桶孜然麻辣味方便速食冲泡即食拌面夜宵\n班干部土豆泥多种口味拌面酸汤面叶桶装面皮正宗手擀面泡面方便面\n【白象】精炖方便面整箱24袋红烧香辣老坛猪骨面劲道解馋鲜香美味ZB\n白象 精炖方便面整箱24袋红烧香辣老坛猪骨面泡面批发官方旗舰sc\n幸运组合红烧排骨面整箱营养组合干吃组合干拌泡面怀旧零食"
                    .split("\n")) {
            // Blank lines are skipped, but a line made only of whitespace still passes and is
            // added with an empty name after trimming.
            if (!s.isEmpty()) {
                // 按 Unicode 空白字符去除首尾空白
                int start = 0;
                int end = s.length();
                while (start < end) {
                    // Walking by code point with `charCount` keeps surrogate pairs whole.
                    // `Character.isWhitespace` also strips characters such as the ideographic
                    // space, which `String.trim` leaves in place.
                    int codePoint = s.codePointAt(start);
                    if (!Character.isWhitespace(codePoint)) {
                        break;
                    }
                    start += Character.charCount(codePoint);
                }
                while (end > start) {
                    int codePoint = Character.codePointBefore(s, end);
                    if (!Character.isWhitespace(codePoint)) {
                        break;
                    }
                    end -= Character.charCount(codePoint);
                }
                // Every entry gets the same product id, so entries differ only by name.
                res.add(new ProductInfo(s.substring(start, end), "fake_pid"));
            }
        }
        return (ProductInfo[]) AppUtils.listToArray(res);
    }

    @Override
    public final RoomMessage[] fetchRoomMessages() {
        // Even steps, including the reset value 0, yield no messages, so at most every other poll
        // cycle produces any.
        if (step % 2 == 0) {
            return new RoomMessage[0];
        }
        // `nextInt() % 5` ranges from -4 to 4 and is 0 for about one value in five. In `msgType`
        // below, negative remainders fall through to type 2. So types 3 and 4 each come out about
        // 1/5 of the time and type 2 about 3/5.
        int switcher = (new Random()).nextInt() % 5;
        if (switcher == 0) {
            int msgType = (new Random()).nextInt() % 3;
            if (msgType == 0) {
                return new RoomMessage[]{new RoomMessage("盛夏光年", 3, null)};
            }
            if (msgType == 1) {
                return new RoomMessage[]{new RoomMessage("盛夏光年", 4, null)};
            }
            return new RoomMessage[]{new RoomMessage("盛夏光年", 2, null)};
        }
        int sampler = (new Random()).nextInt();
        String question = null;
        if (planDetails != null) {
            com.garrato.af_pub.plans.Interactions.QuestionInteraction.QAPair[] pairs = planDetails.getInteractionInfo().getQuestionInteraction().getQAPairs();
            // Only the first question of the first QA pair is used.
            String[] questions = pairs == null ? null : pairs[0].questions;
            if (questions != null) {
                question = questions[0];
            }
        }
        // Example: sampler 8 with a preset question keeps it and appends "?" if it is missing.
        // Sampler 6 keeps it unchanged. Sampler 7 or 9 replaces it with the fixed non-preset text,
        // and sampler 15 gives "1". Even samplers fall into the else branch when no question
        // exists.
        if (sampler % 2 == 0 && question != null) {
            if (sampler % 4 == 0 && !question.endsWith("?")) {
                question += "?";
            }
        } else {
            if (sampler % 5 != 0) {
                question = "非预置问题，应该没有对应答案~";
            } else {
                question = "1";
            }
        }
        RoomMessage msg = new RoomMessage("盛夏光年", 1, question);
        // Independently of the branch above, samplers divisible by 3 add two fixed price-complaint
        // messages after the main one.
        if (sampler % 3 == 0) {
            return new RoomMessage[]{msg,
                    new RoomMessage("盛夏光年", 1, "是不是太贵了"),
                    new RoomMessage("风生水起", 1, "有点太贵了"),
            };
        }
        return new RoomMessage[]{msg};
    }
}
