package com.zensatra.sdk.utils.toast.config;

/**
 * A toast created by IToastStrategy.createToast.
 */
public interface IToast {

    /**
     * 显示吐司
     */
    void show();

    /**
     * 取消吐司
     */
    void cancel();
}
