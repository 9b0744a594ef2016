/*
 * Checks and asks for a single runtime permission on the current AppActivity; the request is
 * posted to its UI thread because callers may run on other threads, and the answer arrives later.
 */
package com.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.zensatra.AppActivity;

/**
 * 运行时权限；结果经 AppActivity.onRequestPermissionsResult 转给广告插件
 */
public class PermissionHelper {

    public static boolean isGranted(String permission) {
        return AppActivity.getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(final String permission, final int requestCode) {
        final Activity activity = AppActivity.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.requestPermissions(new String[]{permission}, requestCode);
            }
        });
    }
}
