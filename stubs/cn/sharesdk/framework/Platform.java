// Stand-in for ShareSDK (MobTech), which no registry serves: a share target, known by its name.
package cn.sharesdk.framework;

public abstract class Platform {
	/** The action code share results are reported with. */
	public static final int ACTION_SHARE = 9;

	public abstract String getName();
}
