package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

// Hook on a view attribute's setter: tells the node tree the attribute was set by the app.
class PropertyMethodHook extends ControlFlags {
    private final NodeFactory listener;
    private final PropertyKey<?, ?, ?> key;
    private final Method method;

    PropertyMethodHook(NodeFactory listener, PropertyKey<?, ?, ?> key, Method method) {
        this.listener = listener;
        this.key = key;
        this.method = method;
    }

    @Override
    public void onCall(Method m, Object receiver, Object[] args, Object retValue) {
        if (receiver instanceof View) {
            listener.onPropertySet((View) receiver, key, method);
        }
    }
}
