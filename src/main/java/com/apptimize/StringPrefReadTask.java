/*
 * Reads one string from the store's SharedPreferences into a shared AtomicReference for the caller
 * to collect. A missing key yields defValue.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class StringPrefReadTask extends UiTask {
    final PreferenceStore outer;
    final AtomicReference value;
    final Context appContext;
    final String defValue;
    final String key;

    StringPrefReadTask(PreferenceStore store, AtomicReference atomicReference, Context context, String key, String defValue) {
        this.outer = store;
        this.value = atomicReference;
        this.appContext = context;
        this.key = key;
        this.defValue = defValue;
    }

    public void run() {
        // allowThreadDiskWrites relaxes StrictMode for both disk writes and reads during this
        // lookup. The finally block restores the earlier policy even if the read throws.
        StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences preferences = PreferenceStore.preferencesOf(this.outer, this.appContext);
            this.value.set(preferences.getString(this.key, this.defValue));
        } finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }
}
