package com.apptimize;

// Environment checks that steer the rollout bucket choice in RolloutManager.
interface RolloutEnvironment {
    boolean isNougatOrLater();

    boolean isDebuggable();
}
