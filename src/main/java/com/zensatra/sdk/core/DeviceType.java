package com.zensatra.sdk.core;

/**
 * Screen form factor: phone, foldable or tablet.
 */
public enum DeviceType {
	/**
	 * 手机
	 */
	PHONE,
	/**
	 * 折叠屏
	 */
	FOLD,
	/**
	 * 平板
	 */
	PAD;
}
