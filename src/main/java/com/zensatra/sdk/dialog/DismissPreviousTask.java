/*
 * ShowReplacementTask posts this to close the replaced dialog one main-loop pass after its
 * successor has been shown.
 */
package com.zensatra.sdk.dialog;

public class DismissPreviousTask implements Runnable {
    public final ShowReplacementTask owner;

    public DismissPreviousTask(ShowReplacementTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        DialogNavigator.dismissPrevious(owner.owner.previous, owner.previousBase);
    }
}
