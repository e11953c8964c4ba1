package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Finds the first mh node of the tree and stops the walk there.
final class on extends AbstractV4ConfigVisitor {
    private final AtomicReference<mh> result;

    on(V4ExperimentConfig root, long elapsed, AtomicReference<mh> result) {
        this.result = result;
    }

    @Override
    public boolean visitNode(V4ConfigNode node) {
        if (node instanceof mh) {
            result.set((mh) node);
            return false;
        }
        return true;
    }
}
