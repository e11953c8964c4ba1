package com.apptimize;

// Environment checks that steer the rollout bucket choice in ph.
interface d5 {
    boolean a();

    boolean b();
}
