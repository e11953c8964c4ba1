/*
 * Starts a LocalStorage access with an EnvironmentLoadCallback, then calls onLoaded as soon as
 * access() returns. environment is volatile for cross-thread reads. While it is null,
 * shouldWaitForMetadata reports true.
 */
package com.apptimize;

// Loads the stored environment from LocalStorage and then continues start-up.
final class EnvironmentLoader {
    static final String TAG = EnvironmentLoader.class.getSimpleName();
    private final SessionContext env;
    private final LocalStorage storage;
    volatile ConfigSnapshot environment;

    EnvironmentLoader(SessionContext env, LocalStorage storage) {
        this.env = env;
        this.storage = storage;
    }

    void load(ConfigLoadCallback callback) {
        storage.access(new EnvironmentLoadCallback(this, env));
        callback.onLoaded();
    }

    boolean shouldWaitForMetadata() {
        return environment == null;
    }
}
