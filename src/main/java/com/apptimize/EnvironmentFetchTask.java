/*
 * Looks up the named snapshot in the store's current config source and caches it under that name
 * when found. It then tells the callback whether a snapshot was found.
 */
package com.apptimize;

// Loads one environment from the store's config source.
class EnvironmentFetchTask implements Runnable {
    final ListenerTaskRunner outer;
    final String name;
    final FetchCallback callback;

    EnvironmentFetchTask(ListenerTaskRunner outer, String name, FetchCallback callback) {
        this.outer = outer;
        this.name = name;
        this.callback = callback;
    }

    public void run() {
        ConfigSnapshot snapshot = outer.store.configSource.current().forKey(name);
        if (snapshot != null) {
            // A missing snapshot leaves any earlier cached entry for this name in place.
            outer.store.loadedEnvironments.put(name, snapshot);
        }
        callback.onFetched(snapshot != null);
    }
}
