/*
 * A DrawableLoader that loads nothing: it records each URI it is asked for and answers every
 * request with the same shared 1x1 alpha-only drawable, so a caller can later learn which URIs
 * were requested. The two unsupported operations always throw.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

class PlaceholderTarget implements DrawableLoader {
    final ResourceLoader owner;

    private List<URI> loadedUris;
    private BitmapDrawable placeholderDrawable;
    private Bitmap placeholderBitmap;

    PlaceholderTarget(ResourceLoader owner) {
        this.owner = owner;
        this.loadedUris = new ArrayList<>();
        // create small placeholder bitmap of only alpha
        this.placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        // getResources forwards to the owner, so the owner must already be able to supply
        // resources when this object is built.
        this.placeholderDrawable = new BitmapDrawable(getResources(), placeholderBitmap);
    }

    public synchronized void clearUris() {
        loadedUris.clear();
    }

    public synchronized List<URI> getUris() {
        // Returns a copy, so a caller can iterate it while other threads keep adding URIs.
        return new ArrayList<>(loadedUris);
    }

    @Override
    public void unsupportedLoad(Drawable drawable) {
        throw new UnsupportedOperationException();
    }

    @Override
    public URI unsupportedUri(Drawable drawable) {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized Drawable addUri(URI uri) {
        // Duplicate URIs are kept, in the order they were requested.
        this.loadedUris.add(uri);
        return placeholderDrawable;
    }

    @Override
    public Resources getResources() {
        return owner.getResources();
    }
}
