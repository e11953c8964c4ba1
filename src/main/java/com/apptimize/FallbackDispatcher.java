package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

// Hands a call made off the state thread on to it: the method bound under the key runs there with the value.
final class FallbackDispatcher {
    private static final String TAG = FallbackDispatcher.class.getSimpleName();
    private final Object store;
    private final Map<String, Method> methods;
    private final SessionContext.StateThread stateThread;

    FallbackDispatcher(Object store, Map<String, Method> methods, SessionContext.StateThread stateThread) {
        this.store = store;
        this.methods = methods;
        this.stateThread = stateThread;
    }

    void dispatch(final String key, final Map<Object, Object> value) {
        stateThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    methods.get(key).invoke(store, value);
                } catch (Exception e) {
                    ApptimizeLogger.errorTagged(TAG, key, e);
                }
            }
        });
    }
}
