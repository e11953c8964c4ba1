package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

// Reads the install id inside the preferences update, creating and storing it if absent.
class InstallIdCallback implements PreferenceEdit {
    final AtomicReference<String> idRef;

    InstallIdCallback(AtomicReference<String> idRef) {
        this.idRef = idRef;
    }

    @Override
    public void writeTo(SharedPreferences preferences, SharedPreferences.Editor editor) {
        String id = preferences.getString(DeviceUtils.strings[24], null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            editor.putString(DeviceUtils.strings[24], id);
        }
        idRef.set(id);
    }
}
