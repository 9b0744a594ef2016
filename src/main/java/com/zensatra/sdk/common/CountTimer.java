/*
 * Android countdown that passes each tick's remaining milliseconds, as a decimal string, and the
 * final finish to a single RequestListener, each tagged with its own RequestResult code.
 */
package com.zensatra.sdk.common;

import android.os.CountDownTimer;

import com.zensatra.sdk.core.RequestListener;
import com.zensatra.sdk.core.RequestResult;

public class CountTimer extends CountDownTimer {

	private RequestListener listener;

	/**
	 * The listener is called on every tick and at finish without a null check, so it must not be
	 * null.
	 */
	public CountTimer(long millisInFuture, long countDownInterval, RequestListener listener) {
		super(millisInFuture, countDownInterval);
		this.listener = listener;
	}

	@Override
	public void onFinish() {
		listener.onResult(RequestResult.JZYX_ACTION_RET_TIME_FINISH, "time_finish");
	}

	@Override
	public void onTick(long millisUntilFinished) {
		listener.onResult(RequestResult.JZYX_ACTION_RET_TIME_TICK, millisUntilFinished + "");
	}

}
