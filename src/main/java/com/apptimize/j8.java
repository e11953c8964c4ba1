package com.apptimize;

import java.util.ArrayList;

// Collects every lo node of the tree into a list.
final class j8 extends pj {
    private final ArrayList<lo> result;

    j8(cp root, ArrayList<lo> result) {
        this.result = result;
    }

    @Override
    public boolean a(is node) {
        if (node instanceof lo) {
            result.add((lo) node);
        }
        return true;
    }
}
