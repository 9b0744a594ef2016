// Stand-in for the Geetest OneLogin SDK, which no registry serves: the look of the auth page. The
// builder only stores; the auth page reads the fields. Sizes and offsets are dp, text sizes sp, images
// are drawable names, colours are colour resource ids or colour values.
package com.geetest.onelogin.config;

import android.graphics.Typeface;
import android.view.Gravity;

import com.geetest.onelogin.listener.OneLoginAuthListener;

public class OneLoginThemeConfig {
	public boolean isDialogTheme;
	public int dialogWidth;
	public int dialogHeight;
	public int dialogX;
	public int dialogY;
	public boolean isDialogBottom;
	public String authBGImgPath = "";
	public String navReturnImgPath = "";
	public int navReturnImgWidth = 24;
	public int navReturnImgHeight = 24;
	public boolean navReturnImgHidden;
	public int navReturnImgOffsetX = 12;
	public String logoImgPath = "";
	public int logoWidth;
	public int logoHeight;
	public boolean logoHidden;
	public int logoOffsetY;
	public int logoOffsetYB;
	public int logoOffsetX;
	public int navColor;
	public int navHeight = 49;
	public boolean navHidden;
	public int sloganColor;
	public int sloganSize = 12;
	public int sloganOffsetY = 60;
	public int sloganOffsetYB;
	public int sloganOffsetX;
	public int numberColor;
	public int numberSize = 24;
	public int numberOffsetY = 20;
	public int numberOffsetYB;
	public int numberOffsetX;
	public Typeface numberTypeface;
	public String switchText = "切换账号";
	public int switchColor;
	public int switchSize = 14;
	public boolean switchHidden;
	public int switchOffsetY = 150;
	public int switchOffsetYB;
	public int switchOffsetX;
	public String logBtnUncheckedImg = "";
	public String logBtnCheckedImg = "";
	public int logBtnWidth = 268;
	public int logBtnHeight = 44;
	public int logBtnOffsetY = 90;
	public int logBtnOffsetYB;
	public int logBtnOffsetX;
	public String logBtnText = "本机号码一键登录";
	public int logBtnTextColor;
	public int logBtnTextSize = 16;
	public String loadingImgPath = "";
	public int loadingWidth = 20;
	public int loadingHeight = 20;
	public int loadingOffsetRight = 12;
	public String privacyUncheckedImg = "";
	public String privacyCheckedImg = "";
	public boolean privacyChecked;
	public int privacyCheckWidth = 16;
	public int privacyCheckHeight = 16;
	public int privacyCheckOffsetX;
	public int privacyCheckOffsetY;
	public int privacyLayoutWidth = 256;
	public int privacyOffsetY;
	public int privacyOffsetYB = 20;
	public int privacyOffsetX;
	public int privacyBaseColor;
	public int privacyClauseColor;
	public int privacyTextSize = 12;
	public boolean privacyAddFrenchQuotes;
	public int privacyTextGravity = Gravity.START;
	public float privacyLineSpacingAdd;
	public float privacyLineSpacingMult = 1f;
	public String webNavReturnImgPath = "";
	public int webNavReturnImgWidth = 24;
	public int webNavReturnImgHeight = 24;
	public int webNavReturnImgOffsetX = 12;
	/** Three clauses of four strings each: text before, name, url, text after. */
	public String[] privacyClauseTexts = {"登录即同意", "", "", "", "", "", "", "", "", "", "", ""};
	public boolean logBtnDisableIfUnChecked;
	public OneLoginAuthListener oneLoginAuthListener;
	public ProtocolShakeStyle protocolShakeStyle;

	/** Setter parameters without a field above are accepted and not used by this stand-in. */
	public static class Builder {
		private final OneLoginThemeConfig c = new OneLoginThemeConfig();

		public Builder setDialogTheme(boolean isDialog, int width, int height, int x, int y, boolean isBottom,
				boolean isWebViewDialog) {
			c.isDialogTheme = isDialog;
			c.dialogWidth = width;
			c.dialogHeight = height;
			c.dialogX = x;
			c.dialogY = y;
			c.isDialogBottom = isBottom;
			return this;
		}

		public Builder setDialogTheme(boolean isDialog, int width, int height, int x, int y, boolean isBottom,
				boolean isWebViewDialog, boolean flag) {
			return setDialogTheme(isDialog, width, height, x, y, isBottom, isWebViewDialog);
		}

		public Builder setAuthBGImgPath(String path) {
			c.authBGImgPath = path;
			return this;
		}

		public Builder setAuthNavReturnImgView(String path, int width, int height, boolean hidden, int offsetX) {
			c.navReturnImgPath = path;
			c.navReturnImgWidth = width;
			c.navReturnImgHeight = height;
			c.navReturnImgHidden = hidden;
			c.navReturnImgOffsetX = offsetX;
			return this;
		}

		public Builder setLogoImgView(String path, int width, int height, boolean hidden, int offsetY, int offsetYB,
				int offsetX) {
			c.logoImgPath = path;
			c.logoWidth = width;
			c.logoHeight = height;
			c.logoHidden = hidden;
			c.logoOffsetY = offsetY;
			c.logoOffsetYB = offsetYB;
			c.logoOffsetX = offsetX;
			return this;
		}

		public Builder setAuthNavLayout(int color, int height, boolean textNormal, boolean hidden) {
			c.navColor = color;
			c.navHeight = height;
			c.navHidden = hidden;
			return this;
		}

		public Builder setSloganView(int color, int size, int offsetY, int offsetYB, int offsetX) {
			c.sloganColor = color;
			c.sloganSize = size;
			c.sloganOffsetY = offsetY;
			c.sloganOffsetYB = offsetYB;
			c.sloganOffsetX = offsetX;
			return this;
		}

		public Builder setNumberView(int color, int size, int offsetY, int offsetYB, int offsetX) {
			c.numberColor = color;
			c.numberSize = size;
			c.numberOffsetY = offsetY;
			c.numberOffsetYB = offsetYB;
			c.numberOffsetX = offsetX;
			return this;
		}

		public Builder setNumberViewTypeface(Typeface typeface) {
			c.numberTypeface = typeface;
			return this;
		}

		public Builder setSwitchView(String text, int color, int size, boolean hidden, int offsetY, int offsetYB,
				int offsetX) {
			c.switchText = text;
			c.switchColor = color;
			c.switchSize = size;
			c.switchHidden = hidden;
			c.switchOffsetY = offsetY;
			c.switchOffsetYB = offsetYB;
			c.switchOffsetX = offsetX;
			return this;
		}

		public Builder setLogBtnLayout(String uncheckedImg, String checkedImg, int width, int height, int offsetY,
				int offsetYB, int offsetX) {
			c.logBtnUncheckedImg = uncheckedImg;
			c.logBtnCheckedImg = checkedImg;
			c.logBtnWidth = width;
			c.logBtnHeight = height;
			c.logBtnOffsetY = offsetY;
			c.logBtnOffsetYB = offsetYB;
			c.logBtnOffsetX = offsetX;
			return this;
		}

		public Builder setLogBtnTextView(String text, int color, int size) {
			c.logBtnText = text;
			c.logBtnTextColor = color;
			c.logBtnTextSize = size;
			return this;
		}

		public Builder setLogBtnLoadingView(String path, int width, int height, int offsetRight) {
			c.loadingImgPath = path;
			c.loadingWidth = width;
			c.loadingHeight = height;
			c.loadingOffsetRight = offsetRight;
			return this;
		}

		public Builder setPrivacyCheckBox(String uncheckedImg, String checkedImg, boolean checked, int width,
				int height, int offsetX, int offsetY) {
			c.privacyUncheckedImg = uncheckedImg;
			c.privacyCheckedImg = checkedImg;
			c.privacyChecked = checked;
			c.privacyCheckWidth = width;
			c.privacyCheckHeight = height;
			c.privacyCheckOffsetX = offsetX;
			c.privacyCheckOffsetY = offsetY;
			return this;
		}

		public Builder setPrivacyLayout(int width, int offsetY, int offsetYB, int offsetX, boolean textCenter) {
			c.privacyLayoutWidth = width;
			c.privacyOffsetY = offsetY;
			c.privacyOffsetYB = offsetYB;
			c.privacyOffsetX = offsetX;
			return this;
		}

		public Builder setPrivacyClauseView(int baseColor, int clauseColor, int size) {
			c.privacyBaseColor = baseColor;
			c.privacyClauseColor = clauseColor;
			c.privacyTextSize = size;
			return this;
		}

		public Builder setPrivacyAddFrenchQuotes(boolean add) {
			c.privacyAddFrenchQuotes = add;
			return this;
		}

		public Builder setPrivacyTextGravity(int gravity) {
			c.privacyTextGravity = gravity;
			return this;
		}

		/** Extra spacing in pixels and a line height multiplier, as TextView.setLineSpacing takes them. */
		public Builder setPrivacyLineSpacing(float add, float mult) {
			c.privacyLineSpacingAdd = add;
			c.privacyLineSpacingMult = mult;
			return this;
		}

		public Builder setWebNavReturnImgView(String path, int width, int height, int offsetX, boolean flag,
				int offsetY) {
			c.webNavReturnImgPath = path;
			c.webNavReturnImgWidth = width;
			c.webNavReturnImgHeight = height;
			c.webNavReturnImgOffsetX = offsetX;
			return this;
		}

		public Builder setPrivacyClauseTextStrings(String before1, String name1, String url1, String after1,
				String before2, String name2, String url2, String after2,
				String before3, String name3, String url3, String after3) {
			c.privacyClauseTexts = new String[] {before1, name1, url1, after1, before2, name2, url2, after2,
					before3, name3, url3, after3};
			return this;
		}

		public Builder setLogBtnDisableIfUnChecked(boolean disable) {
			c.logBtnDisableIfUnChecked = disable;
			return this;
		}

		public Builder setOneLoginAuthListener(OneLoginAuthListener listener) {
			c.oneLoginAuthListener = listener;
			return this;
		}

		public Builder setProtocolShakeStyle(ProtocolShakeStyle style) {
			c.protocolShakeStyle = style;
			return this;
		}

		public OneLoginThemeConfig build() {
			return c;
		}
	}
}
