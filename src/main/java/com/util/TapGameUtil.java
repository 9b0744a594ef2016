/*
 * Opens store pages in the client app named by TAPTAP_PACKAGE by pinning ACTION_VIEW intents to
 * that package, with a browser fallback for the update-or-web case. initTapTap stores the
 * application context that canUpdateGame, and through it updateGame, depends on; the other methods
 * use only the activity passed in. Every launch goes through open, which turns any exception into
 * false.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zensatra.sdk.utils.Util;

/**
 * TapTap：在 TapTap 客户端打开游戏详情页/评价页，更新游戏
 */
public class TapGameUtil {

    private static final String Tag = "TapGameUtil";
    private static final String TAPTAP_PACKAGE = "com.taptap";

    private static Context appContext;

    /**
     * @param taptapGameUrl tap上游戏的详情页地址
     * @param gameUrl 打不开 TapTap 时用浏览器访问的地址
     */
    public static boolean updateGameAndFailToWebInTapTap(Activity activity, String taptapGameUrl, String gameUrl) {
        if (openInTapTap(activity, taptapGameUrl)) {
            return true;
        }
        // The fallback goes to any app that handles the web address.
        return open(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(gameUrl)));
    }

    /**
     * @param taptapGameUrl tap上游戏的详情页地址，评价页为其下的 /review
     */
    public static boolean openReviewInTapTap(Activity activity, String taptapGameUrl) {
        // Trims one trailing slash first, e.g. a path ending "app/1/" becomes "app/1/review"
        // rather than "app/1//review".
        String url = taptapGameUrl.endsWith("/") ? taptapGameUrl.substring(0, taptapGameUrl.length() - 1) : taptapGameUrl;
        return openInTapTap(activity, url + "/review");
    }

    public static void initTapTap(Activity activity) {
        appContext = activity.getApplicationContext();
    }

    /**
     * 在 TapTap 客户端打开本游戏的商店页进行更新
     */
    public static void updateGame(Activity activity) {
        if (!canUpdateGame()) {
            Log.i(Tag, "updateGame: TapTap not ready");
            return;
        }
        // Asks the client for this app's own details page, found by package name.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.setPackage(TAPTAP_PACKAGE);
        open(activity, intent);
    }

    /**
     * 已 initTapTap 且装有 TapTap 客户端
     */
    public static boolean canUpdateGame() {
        return appContext != null && Util.isInstalledPackage(appContext, TAPTAP_PACKAGE);
    }

    private static boolean openInTapTap(Activity activity, String url) {
        // When the client is not installed it returns false without trying, so the caller can fall
        // back.
        if (!Util.isInstalledPackage(activity, TAPTAP_PACKAGE)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(TAPTAP_PACKAGE);
        return open(activity, intent);
    }

    private static boolean open(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.i(Tag, "open error: " + e.getMessage());
            return false;
        }
    }
}
