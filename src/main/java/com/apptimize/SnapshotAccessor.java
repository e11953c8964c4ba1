/*
 * Exposes the store's segments, a map from strings to string sets, read from the store on every
 * call.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;

public class SnapshotAccessor {

    final Store store;

    public SnapshotAccessor(Store store) {
        this.store = store;
    }

    public Map<String, Set<String>> getSnapshot() {
        return this.store.getSegments();
    }

}
