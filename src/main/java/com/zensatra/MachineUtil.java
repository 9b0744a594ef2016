/*
 * Decides whether the activity's screen has a notch. The lower-cased manufacturer selects at most
 * one vendor probe, made by reflection or by a system-feature query. A positive answer returns
 * true at once, and a negative one falls through to the Android 9+ DisplayCutout check on the
 * decor view's root insets. Each reflective helper catches every exception and answers false or 0,
 * so a device without the vendor class still gets the cutout check.
 */
package com.zensatra;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

import java.lang.reflect.Method;

/**
 * 刘海屏判断：各厂商的接口，再看 Android 9 起的 DisplayCutout
 */
public class MachineUtil {

    public static boolean hasNotchScreen(Activity activity) {
        // A null manufacturer becomes "", matches no branch and goes straight to the cutout check.
        String brand = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (brand.equals("huawei") || brand.equals("honor")) {
            if (hasNotchAtHuawei(activity)) {
                return true;
            }
        } else if (brand.equals("xiaomi")) {
            if (getSystemInt("ro.miui.notch") == 1) {
                return true;
            }
        } else if (brand.equals("vivo")) {
            if (hasNotchAtVivo(activity)) {
                return true;
            }
        } else if (brand.equals("oppo")) {
            if (activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
                return true;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activity.getWindow() != null) {
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            // Root insets stay null until the decor view is attached, so a call made that early
            // gives false here.
            return windowInsets != null && windowInsets.getDisplayCutout() != null;
        }
        return false;
    }

    private static boolean hasNotchAtHuawei(Activity activity) {
        try {
            Class<?> c = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method m = c.getMethod("hasNotchInScreen");
            // A null result fails to unbox and ends in false, as a missing class or method does.
            return (Boolean) m.invoke(c);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasNotchAtVivo(Activity activity) {
        try {
            // 0x20: 是否有刘海
            Class<?> c = activity.getClassLoader().loadClass("android.util.FtFeature");
            Method m = c.getMethod("isFeatureSupport", int.class);
            return (Boolean) m.invoke(c, 0x20);
        } catch (Exception e) {
            return false;
        }
    }

    private static int getSystemInt(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("getInt", String.class, int.class);
            return (Integer) m.invoke(null, key, 0);
        } catch (Exception e) {
            return 0;
        }
    }
}
