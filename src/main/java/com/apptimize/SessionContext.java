package com.apptimize;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// The SDK's central context: diagnostic sink, settings, storage and the environment loader.
public class SessionContext {
    static boolean debugMode;
    private final ProcessInfo reporter;
    private final EnvironmentSettings settings;
    private final EnvironmentLoader loader;
    private final Map<String, Object> properties = new ConcurrentHashMap<String, Object>();
    private volatile String customerUserId;

    SessionContext(ProcessInfo reporter, EnvironmentSettings settings, LocalStorage storage) {
        this.reporter = reporter;
        this.settings = settings;
        this.loader = new EnvironmentLoader(this, storage);
    }

    ProcessInfo getErrorReporter() {
        return reporter;
    }

    EnvironmentSettings getSettings() {
        return settings;
    }

    EnvironmentLoader getLoader() {
        return loader;
    }

    void addProperties(Map<String, Object> values) {
        properties.putAll(values);
    }

    void setCustomerUserId(String userId) {
        customerUserId = userId;
    }
}
