package com.apptimize;

import java.lang.reflect.Method;

// Hook on the activity resume method; forwarded as onEvent.
class ResumeHookCallback extends ControlFlags {
    final LifecycleHookManager manager;

    ResumeHookCallback(LifecycleHookManager manager) {
        this.manager = manager;
    }

    @Override
    void onCall(Method m, Object receiver, Object[] args, Object retValue) {
        manager.dispatchActivityResume(receiver);
    }
}
