// Stand-in for the Geetest OneLogin SDK, which no registry serves: the activity that hosts the auth page
// when requestToken is given no activity. Manifest: <activity android:name="com.geetest.onelogin.OneLoginAuthActivity"
// android:theme="@android:style/Theme.Translucent.NoTitleBar" android:exported="false"/>
package com.geetest.onelogin;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class OneLoginAuthActivity extends Activity {
	private AuthPage page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		page = OneLoginHelper.with().pendingActivityPage();
		if (page == null) {
			finish();
			return;
		}
		page.attachActivity(this);
	}

	@Override
	public void onBackPressed() {
		if (page != null) {
			page.back();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (page != null) {
			page.permissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onDestroy() {
		if (page != null) {
			page.hostGone();
		}
		super.onDestroy();
	}
}
