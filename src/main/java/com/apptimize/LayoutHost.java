package com.apptimize;

// Refreshes its node tree when the window's layout changes.
class LayoutHost {
    final lx renderer;

    LayoutHost(lx renderer) {
        this.renderer = renderer;
    }
}
