package com.apptimize;

// Hook on an adapter view's setAdapter-like method.
class AdapterSetterHook extends LayoutHook {
    AdapterSetterHook(AdapterViewHooks owner) {
        super(owner);
    }
}
