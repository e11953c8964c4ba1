/*
 * Runnable that writes the node's stored override for one key back onto the view.
 */
package com.apptimize;

import android.view.View;

// Puts an editor override back after the app's own setter replaced it.
class OverrideReapplyTask implements Runnable {
    private final ViewNode node;
    private final PropertyKey key;
    private final View view;

    OverrideReapplyTask(ViewNode node, PropertyKey key, View view) {
        this.node = node;
        this.key = key;
        this.view = view;
    }

    @Override
    public void run() {
        // The flag is set for the duration of the write and then restored to its earlier value,
        // not to false, so a reapply inside another update leaves that update's flag set.
        boolean wasUpdating = node.updating;
        node.updating = true;
        try {
            key.setValue(view, node.overrides.get(key));
        } catch (PropertyException e) {
            // A failed write is logged locally, and the finally block still restores the flag.
            ApptimizeLogger.debugLocalOnly(ViewNode.TAG, e.toString());
        } finally {
            node.updating = wasUpdating;
        }
    }
}
