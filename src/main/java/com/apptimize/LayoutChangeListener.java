/*
 * Refreshes the owner's renderer each time the view tree reports a global layout pass, for example
 * after views are resized or added.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LayoutHost owner;

    LayoutChangeListener(LayoutHost owner) {
        this.owner = owner;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public void onGlobalLayout() {
        this.owner.renderer.refresh();
    }
}
