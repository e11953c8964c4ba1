package com.apptimize;

import android.view.View;

// Applies the node's post-layout property entries.
class uh implements Runnable {
    private final vo node;

    uh(vo node, View view) {
        this.node = node;
    }

    @Override
    public void run() {
        node.i();
    }
}
