/*
 * Filters repeated taps. Each click first records its time in a timestamp shared through JZYXSDK,
 * and it is dropped with no callback if it comes within 100 ms of the previous click anywhere.
 * Otherwise onSingleClick runs when more than timeInterval ms (default 200) have passed since this
 * listener's last accepted click, and onFastClick runs if not.
 */
package com.zensatra.sdk.lib;

import android.view.View;

import com.zensatra.sdk.core.JZYXSDK;

public abstract class CustomClickListener implements View.OnClickListener {
    private long timeInterval = 200;
    private long mLastClickTime;

    public CustomClickListener() {

    }

    public CustomClickListener( long timeInterval) {
        this.timeInterval = timeInterval;
    }

    @Override
    public void onClick(View v) {
        long nowTime = System.currentTimeMillis();


          // 全局点击间隔，过滤极短时间内的重复点击
          long lastGlobalClickTime = JZYXSDK.getInstance().getLastClickTime();
           JZYXSDK.getInstance().setLastClickTime(nowTime);

          if( nowTime - lastGlobalClickTime  < 100 ){
              return ;
          }

        if ((nowTime - mLastClickTime) > timeInterval) {
            onSingleClick();
            // Only accepted clicks reset this. For example, clicks at 0, 150 and 250 ms give
            // single, fast, single.
            mLastClickTime = nowTime;
        } else {
            onFastClick();
        }
    }

    public abstract void onSingleClick();


    public abstract void onFastClick();

}
