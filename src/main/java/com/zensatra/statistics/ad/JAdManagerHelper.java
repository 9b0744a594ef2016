/*
 * Collects the values an ad report needs: media and base URL from the shared config asset, fixed
 * at construction; an app id cached after its first lookup; and channel, game, device and check
 * ids fetched on each call.
 */
package com.zensatra.statistics.ad;

import android.content.Context;

import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.utils.Util;
import com.zensatra.statistics.sdk.JZStatisticsHelper;

/**
 * 广告插件的配置：APK 渠道数据、统计配置（assets）与 SDK 已读取的配置。
 * init 之前 getInstance() 为 null。
 */
public class JAdManagerHelper {

    private static volatile JAdManagerHelper adManagerHelper;

    private final Context context;
    private final ConfBean confBean;
    private String appId;
    private final String baseUrl;

    private JAdManagerHelper(Context context) {
        this.context = context;
        JZStatisticsHelper statisticsHelper = JZStatisticsHelper.getInstance();
        // Must run before the two reads below, or they would see the empty default config and get
        // "".
        statisticsHelper.init(context);
        this.confBean = new ConfBean();
        this.confBean.setAd_channel(statisticsHelper.getAssetsConfigValue("ad_channel"));
        // A missing key gives "", not null.
        this.baseUrl = statisticsHelper.getAssetsConfigValue("ad_base_url");
    }

    /**
     * 插件初始化，只有第一次调用生效
     */
    public static synchronized JAdManagerHelper init(Context context) {
        if (adManagerHelper == null) {
            // Keeps the application context, so the static field doesn't hold on to the caller's
            // Activity.
            adManagerHelper = new JAdManagerHelper(context.getApplicationContext());
        }
        return adManagerHelper;
    }

    public static JAdManagerHelper getInstance() {
        return adManagerHelper;
    }

    /**
     * APK 渠道数据里的 appid，没有时看 META-INF 标记，都没有为 "0"（与 JZYXSDK.getPromoteId 同样取法）
     */
    public synchronized String getAppId() {
        // The cache only holds once the lookup returns non-null; a null result is looked up again
        // on the next call. synchronized stops two threads from computing it at the same time.
        if (appId == null) {
            appId = Util.getAdAppId(context, getChannelId());
        }
        return appId;
    }

    public String getOaId() {
        return Util.getDeviceOaid();
    }

    public ConfBean getConfBean() {
        return confBean;
    }

    /**
     * Not cached: each call asks JZYXSDK, so it returns whatever channel the SDK holds at that
     * moment.
     */
    public String getChannelId() {
        return JZYXSDK.getInstance().getChannelId();
    }

    public String getGameId() {
        return JZYXSDK.getInstance().getGameId();
    }

    public String getDevice() {
        return Util.getUniqueId(context);
    }

    public String getCheckUid() {
        return Util.getCheckId(context);
    }

    /**
     * 广告统计服务器地址，不带结尾的 "/"
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public static class ConfBean {
        /**
         * 上报媒体
         */
        private String ad_channel;

        public String getAd_channel() {
            return ad_channel;
        }

        public void setAd_channel(String ad_channel) {
            this.ad_channel = ad_channel;
        }
    }
}
