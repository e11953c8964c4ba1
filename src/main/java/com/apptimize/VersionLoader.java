/*
 * Exposes the manager's lastVersion as a setting under one fixed storage key. Reads go through
 * getLastVersion, and writes set the field while holding the manager's monitor.
 */
package com.apptimize;

// Persists the last state version an ExperimentStateManager applied.
final class VersionLoader implements SettingKey<Long> {
    private final ExperimentStateManager manager;

    VersionLoader(ExperimentStateManager manager) {
        this.manager = manager;
    }

    @Override
    public String getStorageKey() {
        return "metrics_version";
    }

    @Override
    public Long getValue() {
        return manager.getLastVersion();
    }

    @Override
    public void setValue(Object value) {
        // A null value leaves the stored version unchanged, and a value that is not a Long fails
        // the cast.
        if (value != null) {
            synchronized (manager) {
                manager.lastVersion = (Long) value;
            }
        }
    }

    @Override
    public boolean shouldClear() {
        return false;
    }
}
