package com.zensatra.sdk.dialog;

import android.app.Dialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zensatra.sdk.core.MainHandler;
import com.zensatra.sdk.utils.Util;

/**
 * Shows the replacement dialog, then closes the old one on a later loop pass with the replace
 * animation, so the new dialog is already up when the old one goes.
 */
public class ShowReplacementTask implements Runnable {
    public final ReplaceRequestTask owner;
    public final BaseJZDialog previousBase;

    public ShowReplacementTask(ReplaceRequestTask owner, BaseJZDialog previousBase) {
        this.owner = owner;
        this.previousBase = previousBase;
    }

    @Override
    public void run() {
        // Time passes between claiming and running, so the old dialog must still be showing and
        // still point at this target; otherwise another navigation has taken over.
        if (owner.previous != null && (!owner.previous.isShowing()
                || previousBase != null && previousBase.navigationTarget != owner.target)) {
            return;
        }
        boolean scheduled = false;
        try {
            owner.target.navigationEntry = true;
            owner.target.show();
            // If show was refused or there is no old dialog, nothing is dismissed and the finally
            // block releases the claim.
            if (!owner.target.isShowing() || owner.previous == null) return;

            Window previousWindow = owner.previous.getWindow();
            if (previousWindow != null) {
                previousWindow.setWindowAnimations(Util.getStyle("jzyx_dialog_motion_replace"));
            }
            // Dismiss the previous dialog on the next loop pass; do it now if posting fails
            scheduled = MainHandler.getInstance().post(new DismissPreviousTask(this));
            if (!scheduled) DialogNavigator.dismissPrevious(owner.previous, previousBase);
        } catch (WindowManager.BadTokenException ex) {
            Log.w("JzyxDialogNavigator", "Host window is no longer available", ex);
        } finally {
            owner.target.navigationEntry = false;
            // When the dismiss was posted, the claim stays in place until DismissPreviousTask
            // clears it, which blocks a second navigation from the same dialog in between.
            if (previousBase != null && !scheduled) {
                previousBase.navigationTarget = null;
                previousBase.beingReplaced = false;
            }
        }
    }
}
