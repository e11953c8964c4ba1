package com.apptimize;

// The SDK's central context: diagnostic sink, settings, storage, session and the environment loader.
public class SessionContext implements Identity {
    static boolean debugMode;
    private final ProcessInfo reporter;
    private final EnvironmentSettings settings;
    private final EnvironmentLoader loader;
    private final StateThread channel = new StateThread();
    private volatile String customerUserId;
    private final SessionState sessionState = new SessionState();

    SessionContext(ProcessInfo reporter, EnvironmentSettings settings, LocalStorage storage) {
        this.reporter = reporter;
        this.settings = settings;
        this.loader = new EnvironmentLoader(this, storage);
    }

    // The thread that owns the persisted state: the first one that prepares it.
    static final class StateThread {
        private volatile Thread owner;

        synchronized void prepare() {
            if (owner == null) {
                owner = Thread.currentThread();
            }
        }

        boolean isCurrentThread() {
            Thread t = owner;
            return t == null || t == Thread.currentThread();
        }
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

    StateThread getChannel() {
        return channel;
    }

    SessionContext getTaskRunner() {
        return this;
    }

    Scheduler createScheduler(Runnable task) {
        return new Scheduler(task);
    }

    SessionContext getSessionManager() {
        return this;
    }

    void resetSession() {
        sessionState.setStartTime(System.currentTimeMillis());
    }

    SessionState getSessionState() {
        return sessionState;
    }

    ConfigSnapshot getConfig() {
        return loader.environment;
    }

    Identity getIdentity() {
        return this;
    }

    @Override
    public String getUserId() {
        return customerUserId;
    }

    void setCustomerUserId(String userId) {
        customerUserId = userId;
        if (Apptimize.listenerHub != null) {
            Apptimize.listenerHub.identify(userId);
        }
    }
}
