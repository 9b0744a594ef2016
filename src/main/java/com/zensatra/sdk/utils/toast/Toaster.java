package com.zensatra.sdk.utils.toast;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zensatra.sdk.core.SdkUi;

/**
 * Short system toast for SDK messages. It may be called from any thread; the toast is shown on the
 * main thread with the application context.
 */
public final class Toaster {

    private Toaster() {
    }

    /**
     * Empty text, or no context yet, shows nothing.
     */
    public static void show(final CharSequence text) {
        if (TextUtils.isEmpty(text)) return;
        final Context context = SdkUi.applicationContext(null);
        if (context == null) return;
        SdkUi.runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
