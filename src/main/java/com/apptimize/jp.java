package com.apptimize;

import java.util.ArrayList;

// Collects every lf node of the tree into a list.
final class jp extends AbstractV4ConfigVisitor {
    private final ArrayList<lf> result;

    jp(V4ExperimentConfig root, ArrayList<lf> result) {
        this.result = result;
    }

    @Override
    public boolean visitNode(V4ConfigNode node) {
        if (node instanceof lf) {
            result.add((lf) node);
        }
        return true;
    }
}
