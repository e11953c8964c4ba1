package com.apptimize;

import java.net.URI;
import java.util.Set;

// Downloads each image into the disk cache ahead of use.
final class PreloadImagesTask implements Runnable {
    private final ImageLoader loader;
    private final Set<URI> uris;

    PreloadImagesTask(ImageLoader loader, Set<URI> uris) {
        this.loader = loader;
        this.uris = uris;
    }

    @Override
    public void run() {
        for (URI uri : uris) {
            loader.downloadBitmap(uri);
        }
    }
}
