// Stand-in for ShareSDK (MobTech), which no registry serves: the 微信朋友圈 share target.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
	public static final String NAME = "WechatMoments";

	@Override
	public String getName() {
		return NAME;
	}
}
