/*
 * Runnable that, when run, calls applyPostedChanges on the node it was given.
 */
package com.apptimize;

import android.view.View;

// Applies the node's post-layout property entries.
class PostedChangesTask implements Runnable {
    private final ViewNode node;

    PostedChangesTask(ViewNode node, View view) {
        this.node = node;
    }

    @Override
    public void run() {
        node.applyPostedChanges();
    }
}
