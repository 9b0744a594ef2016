/*
 * Handles activity and application lifecycle callbacks for the channel through one lazily created
 * instance. onApplicationInit stores the application context and builds the log tag from the
 * configured channel name; the other adapters in the package copy that tag. Most callbacks only
 * log. Resume and pause forward to JZYXSDK's floating view, activity results are passed on, and
 * destroy removes the view and drops the context.
 */
package com.quicksdk.apiadapter.jizhigame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.zensatra.sdk.core.JZYXSDK;
import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.utility.AppConfig;

public class ActivityAdapter implements IActivityAdapter {
	/**
	 * Empty until onApplicationInit runs, then "channel." followed by the configured channel name.
	 * Readers that copy it earlier get "".
	 */
	public static String tag = "";
	private static Context mContext;

	/**
	 * The holder class is initialized on the first getInstance call, and JVM class initialization
	 * creates exactly one adapter.
	 */
	private static class AdapterHolder {
		private static ActivityAdapter adapter = new ActivityAdapter();
	}

	public static ActivityAdapter getInstance() {
		return AdapterHolder.adapter;
	}

	/**
	 * Resolves a resource id by name and type in the app's package. mContext must be set, which
	 * holds only between onApplicationInit and onDestroy.
	 */
	public static int getResId(String resName, String type) {
		return mContext.getResources().getIdentifier(resName, type, mContext.getPackageName());
	}

	public void onApplicationInit(Context context) {
		mContext = context;

		AppConfig appConfig = AppConfig.getInstance();
		tag = "channel." + appConfig.getConfigValue("quicksdk_channel_name");
		Log.i(tag, "onApplicationInit");
	}

	public void startActivity(Intent intent) {
	}

	public void startActivityForResult(Intent intent, int requestCode) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i(tag, "onActivityResult");
		JZYXSDK.getInstance().onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onConfigurationChanged(Configuration newConfig) {

	}

	public void onCreate(Activity activity) {
		Log.i(tag, "onCreate");
	}

	public void onNewIntent(Intent intent) {
		Log.i(tag, "onNewIntent");
	}

	public void onStart(Activity activity) {
		Log.i(tag, "onStart");
	}

	public void onRestart(Activity activity) {
		Log.i(tag, "onRestart");
	}

	public void onResume(Activity activity) {
		Log.i(tag, "onResume");

		JZYXSDK.getInstance().floatOnResume();
	}

	public void onPause(Activity activity) {
		Log.i(tag, "onPause");

		JZYXSDK.getInstance().floatOnPause();
	}

	public void onStop(Activity activity) {
		Log.i(tag, "onStop");
	}

	public void onDestroy(Activity activity) {
		Log.i(tag, "onDestroy");

		System.gc();

		JZYXSDK.getInstance().removeView();

		// After this, getResId has no context to use until onApplicationInit runs again.
		mContext = null;
	}

	public Resources getResources(){
		return null;
	}

	public ClassLoader getClassLoader(){
		return null;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
	}
}
