/*
 * Runnable that asks the given ImageLoader to ensure its cache directory exists.
 */
package com.apptimize;

final class CacheInitTask implements Runnable {
    private final ImageLoader loader;

    CacheInitTask(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.ensureCacheDir();
    }
}
