package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

// Finds the part of a bitmap that differs from its corner (background) colour; null if none or all of it.
class CropDetector {
    Rect findCropRect(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int background = bitmap.getPixel(0, 0);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (bitmap.getPixel(x, y) != background) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0 || (left == 0 && top == 0 && right == w - 1 && bottom == h - 1)) {
            return null;
        }
        return new Rect(left, top, right + 1, bottom + 1);
    }
}
