/*
 * Runs as the first main-thread step of a dialog replacement. It requires a usable host activity,
 * a target that is not yet showing, and an old dialog that is still visible in that same activity.
 * It then claims the old dialog's single navigation slot and waits for the activity to be ready
 * before ShowReplacementTask runs.
 */
package com.zensatra.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.zensatra.sdk.core.SdkUi;

public class ReplaceRequestTask implements Runnable {
    public final BaseJZDialog target;
    public final Dialog previous;

    public ReplaceRequestTask(BaseJZDialog target, Dialog previous) {
        this.target = target;
        this.previous = previous;
    }

    @Override
    public void run() {
        Activity hostActivity = SdkUi.findActivity(target.getContext());
        if (!SdkUi.isActivityUsable(hostActivity) || target.isShowing()) return;

        BaseJZDialog previousBase = previous instanceof BaseJZDialog
                ? (BaseJZDialog) previous
                : null;
        // A null previous skips this check, so the target is simply shown.
        if (previous != null && (!previous.isShowing()
                || SdkUi.findActivity(previous.getContext()) != hostActivity)) {
            return;
        }
        // Only one pending navigation per dialog
        if (previousBase != null) {
            if (previousBase.navigationTarget != null) return;
            previousBase.navigationTarget = target;
        }
        SdkUi.runWhenReady(hostActivity, new ShowReplacementTask(this, previousBase));
    }
}
