package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

// A JPEG thumbnail with the crop and scale it was made with.
class CompressedImage {
    static boolean enabled;
    ByteArrayOutputStream output;
    Rect cropRect;
    double scale;
    boolean isOriginal;

    CompressedImage(ThumbnailCompressor owner) {
    }
}
