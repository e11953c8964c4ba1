/*
 * Runnable that defers one loader.load(uri, ident) call until run is invoked, for example on an
 * executor.
 */
package com.apptimize;

import java.net.URI;

final class LoadImageTask implements Runnable {
    private final ImageLoader loader;
    private final URI uri;
    private final int ident;

    LoadImageTask(ImageLoader loader, URI uri, int ident) {
        this.loader = loader;
        this.uri = uri;
        this.ident = ident;
    }

    @Override
    public void run() {
        loader.load(uri, ident);
    }
}
