/*
 * Collects a fixed set of device and app properties once into a string map held by a process-wide
 * singleton. The first call to getInstance builds the instance under a lock. The constructor
 * records whether network-state permission is granted, reads the first install time, then fills
 * the map through setupDeviceInfo. Every later caller gets the same instance and the same mutable
 * map, so the values describe the device as it was at first creation unless a caller edits the
 * map.
 */
package com.zensatra.sdk.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zensatra.sdk.utils.Util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SysDeviceInfo {
    /**
     * Guards the lazy creation of sInstance so concurrent first calls cannot build two instances.
     */
    private static final Object sInstanceLock = new Object();
    private final boolean mHasPermission;
    private final Map<String, String> mDeviceInfo;
    private static SysDeviceInfo sInstance;
    private final Context mContext;
    /**
     * Stays 0 when the package lookup below throws.
     */
    private long firstInstallTime;

    private SysDeviceInfo(Context context) {
        this.mDeviceInfo = new HashMap();
        // The singleton keeps the application context rather than the caller's, so it never holds
        // a short-lived activity.
        this.mContext = context.getApplicationContext();
        this.mHasPermission = this.checkHasPermission(this.mContext, "android.permission.ACCESS_NETWORK_STATE");

        try {
            // Flags 0 request no optional package fields; only the install timestamp is read.
            firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.setupDeviceInfo(context);
    }


    private boolean checkHasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static String getCarrier(Context context) {
        // Keys are the SIM operator code (mobile country code followed by network code), and
        // several codes share one display name; the anonymous subclass rebuilds this table on
        // every call.
        Map<String, String> carrierMap = new HashMap() {
            {
                this.put("46000", "中国移动");
                this.put("46002", "中国移动");
                this.put("46007", "中国移动");
                this.put("46008", "中国移动");
                this.put("46001", "中国联通");
                this.put("46006", "中国联通");
                this.put("46009", "中国联通");
                this.put("46003", "中国电信");
                this.put("46005", "中国电信");
                this.put("46011", "中国电信");
                this.put("46004", "中国卫通");
                this.put("46020", "中国铁通");
            }
        };

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String carrier = tm.getSimOperator();
            // A known code wins. Otherwise the SIM's own operator name is used, and an empty
            // string comes back when both are empty or the telephony call throws.
            if (!TextUtils.isEmpty(carrier) && carrierMap.containsKey(carrier)) {
                return carrierMap.get(carrier);
            }

            carrier = tm.getSimOperatorName();
            if (!TextUtils.isEmpty(carrier)) {
                return carrier;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private static int getNaturalWidth(int orientation, int height, int width) {
        // Orientation 0 or 2 returns height, any other value returns width; for example
        // orientation 1 with height 1920 and width 1080 gives 1080, and getNaturalHeight mirrors
        // this.
        return orientation != 0 && orientation != 2 ? width : height;
    }

    private static int getNaturalHeight(int orientation, int height, int width) {
        return orientation != 0 && orientation != 2 ? height : width;
    }

    private String getSystemLanguage() {
        // On API 24 and later this takes the first entry of the user's locale list, earlier
        // versions use the default locale, and only the language part such as "en" is returned.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? LocaleList.getDefault().get(0) : Locale.getDefault();
        return locale.getLanguage();
    }


    private void setupDeviceInfo(Context context) {
        this.mDeviceInfo.put("os", "Android");
        this.mDeviceInfo.put("os_version", Build.VERSION.RELEASE);
        this.mDeviceInfo.put("build_id", Build.ID);
        this.mDeviceInfo.put("manufacturer", Build.MANUFACTURER);
        this.mDeviceInfo.put("device_model", Build.MODEL);
        this.mDeviceInfo.put("build_brand", Build.BRAND);
        this.mDeviceInfo.put("carrier", getCarrier(context));
        this.mDeviceInfo.put("system_language", this.getSystemLanguage());
        this.mDeviceInfo.put("app_version", Util.getPackVersion());
        // System.getProperty returns null when the property is unset, and HashMap stores that null
        // as the value.
        mDeviceInfo.put("ua", System.getProperty("http.agent"));
    }

    /**
     * The context is used only on the very first call; contexts passed later are ignored.
     */
    public static SysDeviceInfo getInstance(Context context) {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new SysDeviceInfo(context);
            }

            return sInstance;
        }
    }


    /**
     * Returns the live internal map, not a copy, so a change made by one caller is seen by all.
     */
    public Map<String, String> getDeviceInfo() {
        return this.mDeviceInfo;
    }
}
