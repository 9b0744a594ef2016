/*
 * Registers back callbacks for an Activity or Dialog through OnBackInvokedDispatcher on API 33 and
 * later, and returns a Runnable that unregisters the same callback. Below API 33 nothing is
 * registered and the Runnable does nothing. register calls BackCallbacks only after the version
 * check, so callers can use register on any version.
 */
package com.zensatra.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * API 33 及以上通过 OnBackInvokedDispatcher 接管返回事件；低版本不注册。
 */
public final class SdkBack {

    /**
     * API 33 及以上的返回回调注册。
     */
    public static final class BackCallbacks {

        /**
         * 为 Activity 注册返回回调；返回值用于取消注册。
         */
        public static Runnable registerForActivity(Activity activity, Runnable onBack) {
            // Needs API 33 because of getOnBackInvokedDispatcher.
            return registerWithDispatcher(activity.getOnBackInvokedDispatcher(), onBack);
        }

        /**
         * 为 Dialog 注册返回回调；返回值用于取消注册。
         */
        public static Runnable registerForDialog(Dialog dialog, Runnable onBack) {
            return registerWithDispatcher(dialog.getOnBackInvokedDispatcher(), onBack);
        }

        public static Runnable registerWithDispatcher(
                OnBackInvokedDispatcher dispatcher, Runnable onBack) {
            // Wraps onBack so it runs on every back event while registered.
            OnBackInvokedCallback callback = new OnBackInvokedCallback() {

                @Override
                public void onBackInvoked() {
                    onBack.run();
                }
            };
            // Default priority, so the callback is registered at the dispatcher's standard level.
            dispatcher.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
            // The returned Runnable removes this exact callback instance, so callers must keep it
            // to unregister.
            return () -> dispatcher.unregisterOnBackInvokedCallback(callback);
        }
    }

    /**
     * 注册 Activity 返回事件，并返回可用于取消注册的回调。
     */
    public static Runnable register(Activity activity, Runnable onBack) {
        // 低于 API 33 时不注册，返回空操作
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return BackCallbacks.registerForActivity(activity, onBack);
        }
        // A no-op, so callers can always run the returned Runnable without checking the version.
        return () -> {
        };
    }

    /**
     * 注册 Dialog 返回事件，并返回可用于取消注册的回调。
     */
    public static Runnable register(Dialog dialog, Runnable onBack) {
        // 低于 API 33 时不注册，返回空操作
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return BackCallbacks.registerForDialog(dialog, onBack);
        }
        return () -> {
        };
    }

    private SdkBack() {}
}
