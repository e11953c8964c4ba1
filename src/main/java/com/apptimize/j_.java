package com.apptimize;

import java.util.ArrayList;

// Collects every mh node of the tree into a list.
final class j_ extends AbstractV4ConfigVisitor {
    private final ArrayList<mh> result;

    j_(V4ExperimentConfig root, ArrayList<mh> result) {
        this.result = result;
    }

    @Override
    public boolean visitNode(V4ConfigNode node) {
        if (node instanceof mh) {
            result.add((mh) node);
        }
        return true;
    }
}
