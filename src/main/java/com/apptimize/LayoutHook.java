package com.apptimize;

import android.widget.AdapterView;

import java.lang.reflect.Method;

// Hook on an adapter view's layout methods: its children may have changed.
class LayoutHook extends ControlFlags {
    final AdapterViewHooks owner;

    LayoutHook(AdapterViewHooks owner) {
        this.owner = owner;
    }

    @Override
    void onCall(Method m, Object receiver, Object[] args, Object retValue) {
        if (receiver instanceof AdapterView) {
            owner.notifyAdapterListeners((AdapterView<?>) receiver);
        }
    }
}
