/*
 * Contract that maps drawables to URIs and back, and supplies the Resources to use.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;

interface DrawableLoader {
    void unsupportedLoad(Drawable drawable);

    URI unsupportedUri(Drawable drawable);

    Drawable addUri(URI uri);

    Resources getResources();
}
