package com.apptimize;

final class EnvironmentFactory extends LazyProvider<SessionContext> {
    @Override
    public SessionContext create() {
        ProcessInfo processinfo = new ProcessInfo();
        EnvironmentSettings r = new EnvironmentSettings();
        LocalStorage localStorage = new LocalStorage(processinfo);

        SessionContext env = new SessionContext(processinfo, r, localStorage);
        PreferenceStore.attach(env);
        return env;
    }
}
