package com.apptimize;

import android.view.ViewGroup;

class hz {
    static int a(ViewGroup group) {
        return group.getChildCount();
    }
}
