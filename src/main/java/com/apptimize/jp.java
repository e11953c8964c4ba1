package com.apptimize;

import java.util.ArrayList;

// Collects every lf node of the tree into a list.
final class jp extends pj {
    private final ArrayList<lf> result;

    jp(cp root, ArrayList<lf> result) {
        this.result = result;
    }

    @Override
    public boolean a(is node) {
        if (node instanceof lf) {
            result.add((lf) node);
        }
        return true;
    }
}
