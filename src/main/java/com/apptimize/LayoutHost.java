package com.apptimize;

// Refreshes its node tree when the window's layout changes.
class LayoutHost {
    final ViewTreeNode renderer;

    LayoutHost(ViewTreeNode renderer) {
        this.renderer = renderer;
    }
}
