/*
 * A callback that receives a loaded bitmap together with its URI and an integer ident.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

interface ImageStore {
    void imageLoaded(URI uri, Bitmap bitmap, int ident);
}
