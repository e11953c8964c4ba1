package com.apptimize;

import android.content.Context;
import android.content.pm.ApplicationInfo;

// Environment checks for ph's rollout bucket: a() the platform of the newer hook engine, b() a debuggable app.
final class RolloutChecker implements RolloutEnvironment {
    private final Context context;

    RolloutChecker(Context context) {
        this.context = context;
    }

    @Override
    public boolean isNougatOrLater() {
        return ReflectionGuard.isNougatOrLater();
    }

    @Override
    public boolean isDebuggable() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
