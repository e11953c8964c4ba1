package com.apptimize;

import java.util.ArrayList;

// Collects every mh node of the tree into a list.
final class j_ extends pj {
    private final ArrayList<mh> result;

    j_(cp root, ArrayList<mh> result) {
        this.result = result;
    }

    @Override
    public boolean a(is node) {
        if (node instanceof mh) {
            result.add((mh) node);
        }
        return true;
    }
}
