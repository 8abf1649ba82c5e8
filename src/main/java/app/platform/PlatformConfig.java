package app.platform;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The live platforms the app can drive, and how their products are priced: shops list a daily and
 * a live price and take an after-sale policy; group-buy deals list an original and a current price
 * and have a validity period. Other platforms use neither.
 */
public final class PlatformConfig {
    public static final PlatformItem[] platforms = {
            new PlatformItem("douyin", "抖音小店"),
            new PlatformItem("douyintuangou", "抖音团购"),
            new PlatformItem("kuaishou", "快手小店"),
            new PlatformItem("kuaishoutuangou", "快手团购"),
            new PlatformItem("weixin", "视频号"),
            new PlatformItem("xiaohongshu", "小红书"),
            new PlatformItem("xiaohongshutuangou", "小红书团购"),
    };

    /** The same platforms, under the name the template screen reads. */
    public static final PlatformItem[] PLATFORMS = platforms;

    public static final Set<String> dailyPricePlatforms = new HashSet<>(Arrays.asList("douyin", "kuaishou", "xiaohongshu"));

    public static final Set<String> originalPricePlatforms =
            new HashSet<>(Arrays.asList("douyintuangou", "kuaishoutuangou", "xiaohongshutuangou"));

    /** After-sale scripts: every group-buy platform takes the validity period, every shop (weixin too) the policy. */
    public static final Set<String> VALIDITY_PLATFORMS = originalPricePlatforms;

    public static final Set<String> POLICY_PLATFORMS = new HashSet<>(Arrays.asList("douyin", "kuaishou", "weixin", "xiaohongshu"));

    public static final Set<String> altPlatformIds = new HashSet<>(Arrays.asList("weixin"));

    private PlatformConfig() {
    }

    /**
     * The platform's name, or the id itself for an unknown one.
     */
    public static String getPlatformName(String id) {
        for (PlatformItem platform : platforms) {
            if (platform.id.equals(id)) {
                return platform.label;
            }
        }
        return id;
    }

    public static void saveLoginState(Context context, String id, boolean loggedIn) {
        context.getSharedPreferences("platform_login_info", Context.MODE_PRIVATE).edit().putBoolean(id, loggedIn).apply();
    }
}
