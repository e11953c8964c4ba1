/*
 * Method hook that ignores the return value and passes the receiver plus the first argument, cast
 * to Activity, to the manager's forwardActivityEvent. A non-Activity first argument throws
 * ClassCastException.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.reflect.Method;

// Hook on the activity-class method that takes an Activity.
class ActivityHookCallback extends ControlFlags {
    final LifecycleHookManager manager;

    ActivityHookCallback(LifecycleHookManager manager) {
        this.manager = manager;
    }

    @Override
    void onCall(Method m, Object receiver, Object[] args, Object retValue) {
        LifecycleHookManager.forwardActivityEvent(manager, receiver, (Activity) args[0]);
    }
}
