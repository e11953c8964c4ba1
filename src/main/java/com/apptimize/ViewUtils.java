/*
 * Static view helpers for finding the root view of an activity, dialog or popup window, for giving
 * a root view's position in screen coordinates and for telling whether a view is hidden.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.widget.PopupWindow;

public class ViewUtils {
    private static final String TAG = ViewUtils.class.getSimpleName();
    public static boolean b;
    private static final String UNSUPPORTED_WINDOW_WARNING;

    static {
        // Each character is XOR-ed with one of five masks chosen by its position modulo 5, and the
        // result is interned.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 125;
                    break;
                case 1:
                    mask = 60;
                    break;
                case 2:
                    mask = 119;
                    break;
                case 3:
                    mask = 81;
                    break;
                default:
                    mask = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        UNSUPPORTED_WINDOW_WARNING = new String(chars).intern();
    }

    /**
     * Overloads are chosen at compile time, so an Activity passed as an Object lands here, logs
     * the warning and returns null.
     */
    public static View rootView(Object window) {
        if (window instanceof Dialog) {
            return ((Dialog) window).getWindow().getDecorView().getRootView();
        }
        else if (window instanceof PopupWindow) {
            return ((PopupWindow) window).getContentView().getRootView();
        }
        ApptimizeLogger.warning(TAG, UNSUPPORTED_WINDOW_WARNING+window);
        return null;
    }

    public static Point screenOffset(View view) {
        // Only a view that is its own root gets its on-screen location; every other view gets (0,
        // 0).
        if (view == view.getRootView()) {
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);
            return new Point(loc[0], loc[1]);
        }
        return new Point(0, 0);
    }

    public static boolean isHidden(View view) {
        // Checks only this view's own visibility, so a visible child of a gone parent is not
        // reported as hidden.
        return view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE;
    }

    public static View rootView(Activity activity) {
        return activity.getWindow().getDecorView().getRootView();
    }
}
