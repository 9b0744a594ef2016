package com.service;

import android.content.Context;

/**
 * 分享服务；分享本身是 ShareSDKUtil 的静态方法 shareScreenShot，不在接口里
 */
public interface IShareSDKUtil {
    void init(Context context);
}
