/*
 * Wraps the Bitmap.createBitmap overload that takes DisplayMetrics, which sets the new bitmap's
 * density from that display.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

class BitmapCreator {

    @SuppressLint("NewApi")
    public static Bitmap createBitmap(DisplayMetrics display, int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(display, width, height, config);
    }
}
