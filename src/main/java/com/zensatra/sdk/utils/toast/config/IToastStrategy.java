package com.zensatra.sdk.utils.toast.config;

import android.app.Application;

import com.zensatra.sdk.utils.toast.ToastParams;

/**
 * 吐司弹出策略
 */
public interface IToastStrategy {
    /**
     * 注册生命周期
     */
    void registerStrategy(Application application);

    /**
     * 创建吐司
     */
    IToast createToast(ToastParams params);

    /**
     * 显示吐司
     */
    void showToast(ToastParams params);

    /**
     * 取消吐司
     */
    void cancelToast();

    /**
     * 计算吐司显示时长
     */
    int computeShowDuration(CharSequence text);
}
