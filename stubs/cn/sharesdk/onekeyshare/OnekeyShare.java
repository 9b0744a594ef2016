// Stand-in for ShareSDK's OnekeyShare (MobTech), which no registry serves: show() opens SharePanelActivity
// for the chosen platform with the fields set here, and the panel reports to the PlatformActionListener.
// Without the user's policy grant (MobSDK.submitPolicyGrantResult) or with an unknown platform it reports
// onError at once. getLastShareParams() keeps the fields of the last show().
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.MobSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OnekeyShare {
	private static volatile Map<String, String> lastShareParams = Collections.emptyMap();
	private static OnekeyShare showing;

	private final Map<String, String> params = new LinkedHashMap<>();
	private PlatformActionListener callback;
	private Platform platform;
	private boolean answered;

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setPlatform(String name) {
		params.put("platform", name);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/** Fields of the last show(): platform, title, text, imagePath, site, siteUrl (those that were set). */
	public static Map<String, String> getLastShareParams() {
		return lastShareParams;
	}

	public void show(Context context) {
		lastShareParams = Collections.unmodifiableMap(new LinkedHashMap<>(params));
		final String name = params.get("platform");
		platform = platform(name);
		if (platform == null) {
			platform = new Platform() {
				@Override
				public String getName() {
					return name;
				}
			};
			error(new IllegalArgumentException("unknown platform: " + name));
			return;
		}
		if (!MobSDK.isPolicyGranted()) {
			error(new IllegalStateException("用户未同意隐私政策，不能分享"));
			return;
		}
		if (context == null) {
			error(new IllegalStateException("no context to show the share panel on"));
			return;
		}
		synchronized (OnekeyShare.class) {
			showing = this;
		}
		Intent intent = new Intent(context, SharePanelActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	static synchronized OnekeyShare takeShowing() {
		OnekeyShare share = showing;
		showing = null;
		return share;
	}

	Platform getPlatform() {
		return platform;
	}

	String get(String key) {
		String value = params.get(key);
		return value == null ? "" : value;
	}

	/** The user confirmed: a set image must be a readable file. */
	void share() {
		String imagePath = get("imagePath");
		if (!imagePath.isEmpty() && !new File(imagePath).canRead()) {
			error(new FileNotFoundException(imagePath));
			return;
		}
		if (answer()) {
			callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	void cancel() {
		if (answer()) {
			callback.onCancel(platform, Platform.ACTION_SHARE);
		}
	}

	private void error(Throwable throwable) {
		if (answer()) {
			callback.onError(platform, Platform.ACTION_SHARE, throwable);
		}
	}

	/** True the first time, when there is a callback to answer. */
	private boolean answer() {
		if (answered) {
			return false;
		}
		answered = true;
		return callback != null;
	}

	private static Platform platform(String name) {
		if (QQ.NAME.equals(name)) {
			return new QQ();
		} else if (QZone.NAME.equals(name)) {
			return new QZone();
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat();
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments();
		} else if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo();
		}
		return null;
	}
}
