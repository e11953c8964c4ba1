package com.apptimize;

import java.util.ArrayList;

// Collects every lo node of the tree into a list.
final class j8 extends AbstractV4ConfigVisitor {
    private final ArrayList<lo> result;

    j8(V4ExperimentConfig root, ArrayList<lo> result) {
        this.result = result;
    }

    @Override
    public boolean visitNode(V4ConfigNode node) {
        if (node instanceof lo) {
            result.add((lo) node);
        }
        return true;
    }
}
