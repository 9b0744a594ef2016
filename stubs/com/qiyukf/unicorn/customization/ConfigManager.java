// Stand-in for the Qiyu (七鱼) customer-service SDK, which no registry serves: holds the host's UI
// customisation; without one the SDK's own look is used.
package com.qiyukf.unicorn.customization;

public class ConfigManager {
	private static final ConfigManager instance = new ConfigManager();

	/** The host sets none here, so the SDK's own look is used. */
	private Customization customization;

	public static ConfigManager getInstance() {
		return instance;
	}

	public boolean isCustomized() {
		return customization != null;
	}

	public Customization getCustomization() {
		return customization;
	}
}
