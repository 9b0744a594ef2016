package com.zensatra.sdk.utils.toast.config;

import com.zensatra.sdk.utils.toast.ToastParams;

/**
 * 吐司拦截器
 */
public interface IToastInterceptor {

    /**
     * 是否拦截
     */
    boolean intercept(ToastParams toastParams);
}
