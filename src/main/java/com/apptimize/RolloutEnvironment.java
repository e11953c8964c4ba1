package com.apptimize;

// Environment checks that steer the rollout bucket choice in ph.
interface RolloutEnvironment {
    boolean isNougatOrLater();

    boolean isDebuggable();
}
