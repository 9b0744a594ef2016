package com.zensatra.sdk.model;

/**
 * Decrypted appInfo of the config asset (AppUtil.getAppInfo). No field of it is read yet.
 */
public class AppInfoBean {
}
