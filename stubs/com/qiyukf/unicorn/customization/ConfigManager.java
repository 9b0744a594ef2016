// Stand-in for the Qiyu (七鱼) customer-service SDK, which no registry serves: holds the host's UI
// customisation; without one the SDK's own look is used.
package com.qiyukf.unicorn.customization;

public class ConfigManager {
	private static final ConfigManager instance = new ConfigManager();

	private Customization customization;

	public static ConfigManager getInstance() {
		return instance;
	}

	public void setCustomization(Customization customization) {
		this.customization = customization;
	}

	public boolean isCustomized() {
		return customization != null;
	}

	public Customization getCustomization() {
		return customization;
	}
}
