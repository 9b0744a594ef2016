// Stand-in for the Geetest OneLogin SDK, which no registry serves: the listener requestToken reports to.
// onResult gets the token JSON ({"status":200,"process_id","token","authcode"}) or a failure
// ({"status":500,"errorCode",...}); the other methods tell the host about the auth page and do nothing here.
package com.geetest.onelogin.listener;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geetest.onelogin.view.GTContainerWithLifecycle;
import com.geetest.onelogin.view.GTGifView;
import com.geetest.onelogin.view.GTVideoView;
import com.geetest.onelogin.view.LoadingImageView;

import org.json.JSONObject;

public abstract class AbstractOneLoginListener {

	public abstract void onResult(JSONObject jsonObject);

	public void onAuthActivityCreate(Activity activity) {
	}

	public void onAuthDialogCreate(Dialog dialog) {
	}

	/** The masked number the page shows. */
	public void onRequestTokenSecurityPhone(String securityPhone) {
	}

	public void actionBeforeAuthDialogShow(Dialog dialog) {
	}

	public void actionAfterAuthDialogShow(Dialog dialog) {
	}

	/** The page's views once built; views this stand-in does not have are null. */
	public void onAuthActivityViewInit(TextView numberView, TextView sloganView, TextView loginBtn,
			TextView checkTipsView, TextView menuOption, TextView menuSwitchAccount, CheckBox uncheckedView,
			RelativeLayout authNavLayout, RelativeLayout authMainLayout, RelativeLayout authSloganLayout,
			RelativeLayout switchAccountLayout, LinearLayout privacyLayout, RelativeLayout protocolCheckboxLayout,
			RelativeLayout protocolCheckTipLayout, ImageView logoImageView, ImageView switchAccountImageView,
			LoadingImageView loadingImageView, GTGifView gtGifView, GTContainerWithLifecycle gtContainerWithLifecycle,
			GTVideoView gtVideoView, ImageView backImage, FrameLayout rootLayout) {
	}

	public void onAuthDialogFocusChanged(Dialog dialog, boolean hasFocus) {
	}

	public void onPrivacyCheckBoxClick(boolean isChecked) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
