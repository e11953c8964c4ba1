package com.apptimize;

/**
 * Builds a SessionContext on demand. One ProcessInfo is shared by the context and its
 * LocalStorage, and the finished context is attached to PreferenceStore before it is returned.
 */
final class EnvironmentFactory extends LazyProvider<SessionContext> {
    @Override
    public SessionContext create() {
        ProcessInfo processInfo = new ProcessInfo();
        EnvironmentSettings settings = new EnvironmentSettings();
        LocalStorage localStorage = new LocalStorage(processInfo);

        SessionContext env = new SessionContext(processInfo, settings, localStorage);
        PreferenceStore.attach(env);
        return env;
    }
}
