/*
 * Keeps the user's segment map and the environments loaded for it, and tells each StoreListener
 * whenever the segments are replaced. The segments are swapped as a whole copy behind a volatile
 * field, and each reader gets its own copy, so no caller shares the stored map. Listeners sit in a
 * copy-on-write list, so one can be added while a notification loop is running.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

// The user's segments and the environments loaded for them.
class Store implements ExtraSource {
    static final String TAG = Store.class.getSimpleName();

    final ConfigSource configSource = new ConfigSource();
    final Map<String, ConfigSnapshot> loadedEnvironments = new ConcurrentHashMap<String, ConfigSnapshot>();
    final ExecutorService executor = ExecutorHolder.executor;
    private final EnvironmentSettings settings;
    private final List<StoreListener> listeners = new CopyOnWriteArrayList<StoreListener>();
    private volatile Map<String, Set<String>> segments = new HashMap<String, Set<String>>();

    static final class ConfigSource {
        final Map<String, ConfigSnapshot> snapshots = new ConcurrentHashMap<String, ConfigSnapshot>();

        ConfigSource current() {
            return this;
        }

        ConfigSnapshot forKey(String key) {
            return snapshots.get(key);
        }
    }

    Store(EnvironmentSettings settings) {
        this.settings = settings;
    }

    static Set<String> collectDependencies(ClickEvent event, ConfigSnapshot snapshot) throws ValidationException {
        // A missing snapshot fails with the event's key. Otherwise the result is a fresh copy of
        // the event's dependencies and does not depend on the snapshot's content.
        if (snapshot == null) {
            throw new ValidationException(event.getKey());
        }
        return new HashSet<String>(event.dependencies);
    }

    // drops the environments that the event no longer depends on
    void retainEnvironments(Set<String> names) {
        loadedEnvironments.keySet().retainAll(names);
    }

    void addListener(StoreListener listener) {
        listeners.add(listener);
    }

    void setSegments(Map<String, Set<String>> segments) {
        this.segments = new HashMap<String, Set<String>>(segments);
        // Each listener gets its own copy from getSegments. The copies are shallow, so the inner
        // Set objects are still shared.
        for (StoreListener listener : listeners) {
            listener.onChanged(getSegments());
        }
    }

    Map<String, Set<String>> getSegments() {
        return new HashMap<String, Set<String>>(segments);
    }

    ExtraSource getDeviceInfoSource() {
        return this;
    }

    EnvironmentSettings getSettings() {
        return settings;
    }
}
