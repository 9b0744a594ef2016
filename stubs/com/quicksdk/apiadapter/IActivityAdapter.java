// Stand-in for the game-aggregation framework (QuickSDK), which no registry serves:
// the lifecycle hooks the framework forwards to a channel.
package com.quicksdk.apiadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

public interface IActivityAdapter {
	void onApplicationInit(Context context);

	void startActivity(Intent intent);

	void startActivityForResult(Intent intent, int requestCode);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onConfigurationChanged(Configuration newConfig);

	void onCreate(Activity activity);

	void onNewIntent(Intent intent);

	void onStart(Activity activity);

	void onRestart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	Resources getResources();

	ClassLoader getClassLoader();

	void onWindowFocusChanged(boolean hasFocus);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
