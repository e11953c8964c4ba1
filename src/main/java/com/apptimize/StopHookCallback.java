package com.apptimize;

import java.lang.reflect.Method;

// Hook on a no-argument activity lifecycle method; forwarded as onDismiss.
class StopHookCallback extends ControlFlags {
    final LifecycleHookManager manager;

    StopHookCallback(LifecycleHookManager manager) {
        this.manager = manager;
    }

    @Override
    void onCall(Method m, Object receiver, Object[] args, Object retValue) {
        LifecycleHookManager.forwardActivityPause(manager, receiver);
    }
}
