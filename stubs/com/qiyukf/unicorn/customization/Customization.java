// Stand-in for the Qiyu (七鱼) customer-service SDK, which no registry serves: the host's UI customisation.
package com.qiyukf.unicorn.customization;

public class Customization {
	private final int themeColor;

	public Customization(int themeColor) {
		this.themeColor = themeColor;
	}

	public int getThemeColor() {
		return themeColor;
	}
}
