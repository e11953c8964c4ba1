package com.apptimize;

// Registers this install's GUID for an app key (see GuidApiRegisterTask).
class GuidRegistrar {
    static final String TAG = GuidRegistrar.class.getSimpleName();
    final String appKey;

    GuidRegistrar(String appKey) {
        this.appKey = appKey;
    }
}
