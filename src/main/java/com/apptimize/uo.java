package com.apptimize;

import android.view.View;

// Puts an editor override back after the app's own setter replaced it.
class uo implements Runnable {
    private final vo node;
    private final PropertyKey key;
    private final View view;

    uo(vo node, PropertyKey key, View view) {
        this.node = node;
        this.key = key;
        this.view = view;
    }

    @Override
    public void run() {
        boolean wasUpdating = node.c;
        node.c = true;
        try {
            key.setValue(view, node.k.get(key));
        } catch (PropertyException e) {
            ApptimizeLogger.debugLocalOnly(vo.a, e.toString());
        } finally {
            node.c = wasUpdating;
        }
    }
}
