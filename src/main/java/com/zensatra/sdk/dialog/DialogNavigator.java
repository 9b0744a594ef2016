/*
 * Replaces one SDK dialog with another on the main thread. replace posts a ReplaceRequestTask, and
 * the tasks that follow it later call dismissPrevious to close the old dialog. prepareWindow picks
 * the window animation for page-style or regular dialogs.
 */
package com.zensatra.sdk.dialog;

import android.app.Dialog;
import android.view.Window;

import com.zensatra.sdk.core.SdkUi;
import com.zensatra.sdk.utils.Util;

public final class DialogNavigator {

    private DialogNavigator() {
    }

    /**
     * The finally block clears the pending target and the replacing flag even when dismiss throws
     * or the dialog was already hidden.
     */
    static void dismissPrevious(Dialog previous, BaseJZDialog previousBase) {
        try {
            if (previous.isShowing()) {
                if (previousBase != null) {
                    previousBase.beingReplaced = true;
                }
                previous.dismiss();
            }
        } finally {
            if (previousBase != null) {
                previousBase.navigationTarget = null;
                previousBase.beingReplaced = false;
            }
        }
    }

    public static void prepareWindow(Dialog dialog, boolean fullscreen) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(Util.getStyle(fullscreen
                    ? "jzyx_dialog_motion_page"
                    : "jzyx_dialog_motion"));
        }
    }

    public static void replace(Dialog previous, BaseJZDialog target) {
        // Nothing is queued for a null target or for replacing a dialog with itself.
        if (target == null || previous == target) return;
        SdkUi.runOnMain(new ReplaceRequestTask(target, previous));
    }
}
