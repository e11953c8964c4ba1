package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

// Hook on the view-creation method (inflater, parent, state); passes on the created view.
class ViewCreationHookCallback extends ControlFlags {
    final LifecycleHookManager manager;

    ViewCreationHookCallback(LifecycleHookManager manager) {
        this.manager = manager;
    }

    @Override
    void onCall(Method m, Object receiver, Object[] args, Object retValue) {
        LifecycleHookManager.forwardViewEvent(manager, receiver, (View) retValue);
    }
}
