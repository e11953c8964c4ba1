package com.apptimize;

import android.content.Context;
import android.content.pm.ApplicationInfo;

// Environment checks for RolloutManager's bucket: isNougatOrLater() the platform of the newer hook engine, isDebuggable() a debuggable app.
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
