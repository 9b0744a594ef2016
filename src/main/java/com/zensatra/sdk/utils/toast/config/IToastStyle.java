package com.zensatra.sdk.utils.toast.config;

import android.content.Context;
import android.view.View;

/**
 * 吐司样式
 */
public interface IToastStyle<V extends View> {
    /**
     * 创建吐司布局
     */
    V createView(Context context);

    /**
     * 获取显示位置
     *
     * @see android.view.Gravity
     */
    int getGravity();

    /**
     * 获取水平间距
     */
    float getHorizontalMargin();

    /**
     * 获取垂直间距
     */
    float getVerticalMargin();

    /**
     * 获取 x 轴偏移
     */
    int getXOffset();


    /**
     * 获取 y 轴偏移
     */
    int getYOffset();
}
