package app.live.login;

import android.content.Context;

import androidx.activity.p_2;

import app.ui.PlanActionHandler;

/**
 * Login to the WeChat Channels console. It signs in by QR code, which is saved to the gallery to
 * be scanned with WeChat; the console's platform page opening means the account is logged in.
 */
public final class WeixinPlanRunner extends BaseLoginHelper {
    public WeixinPlanRunner(Context context, String accountId, String displayName, PlanActionHandler activityHost) {
        super(context, accountId, displayName, activityHost);
    }

    @Override
    public String getStartUrl() {
        return "https://channels.weixin.qq.com/platform";
    }

    @Override
    public String getPlatformName() {
        return "视频号";
    }

    @Override
    public boolean checkLoggedIn() {
        String url = p_2.m(webView);
        return url != null && url.startsWith("https://channels.weixin.qq.com/platform") && !url.contains("login");
    }
}
