package com.apptimize;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.widget.PopupWindow;

public class pk {
    private static final String c = pk.class.getSimpleName();
    public static boolean b;
    private static final String a;

    static {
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
        a = new String(chars).intern();
    }

    public static View a(Object obj) {
        if (obj instanceof Dialog) {
            return ((Dialog) obj).getWindow().getDecorView().getRootView();
        }
        else if (obj instanceof PopupWindow) {
            return ((PopupWindow) obj).getContentView().getRootView();
        }
        ApptimizeLogger.warning(c, a+obj);
        return null;
    }

    public static Point a(View view) {
        if (view == view.getRootView()) {
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);
            return new Point(loc[0], loc[1]);
        }
        return new Point(0, 0);
    }

    public static boolean b(View view) {
        return view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE;
    }

    public static View a(Activity activity) {
        return activity.getWindow().getDecorView().getRootView();
    }
}
