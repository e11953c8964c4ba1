package com.apptimize;

import java.lang.reflect.Method;

// Hook on a no-argument activity lifecycle method; forwarded as onCancel.
class StartHookCallback extends ControlFlags {
    final LifecycleHookManager manager;

    StartHookCallback(LifecycleHookManager manager) {
        this.manager = manager;
    }

    @Override
    void onCall(Method m, Object receiver, Object[] args, Object retValue) {
        manager.dispatchActivityDestroy(receiver);
    }
}
