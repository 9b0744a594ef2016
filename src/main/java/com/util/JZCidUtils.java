package com.util;

import android.content.Context;

import com.zensatra.sdk.utils.Util;

public class JZCidUtils {

    /**
     * 持久化的设备唯一标识（SDK 的 Util.getUniqueId，存于 SP 的 jzniqueid）
     */
    public static String getCid(Context context) {
        return Util.getUniqueId(context);
    }
}
