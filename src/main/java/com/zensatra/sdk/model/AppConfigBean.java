package com.zensatra.sdk.model;

/**
 * Content of assets/jzyx_config.json. Every key may be missing.
 */
public class AppConfigBean {
    /**
     * Base64 AES text of the app's data, read by AppUtil.getAppInfo.
     */
    private String appInfo;
    /**
     * Null or 0 means no package channel.
     */
    private Long appPackageChannelId;
    private String privacyUrl;
    private String protocolUrl;

    public String getAppInfo() {
        return appInfo;
    }

    public Long getAppPackageChannelId() {
        return appPackageChannelId;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getProtocolUrl() {
        return protocolUrl;
    }
}
