/*
 * Returns the number of direct children of a view group.
 */
package com.apptimize;

import android.view.ViewGroup;

class ViewGroupUtils {
    static int childCount(ViewGroup group) {
        return group.getChildCount();
    }
}
