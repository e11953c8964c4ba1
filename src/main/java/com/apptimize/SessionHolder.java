package com.apptimize;

// Owner of a session that ReleaseIfIdleTask frees once it is idle.
abstract class SessionHolder {
    SessionState state;

    abstract void release();
}
