/*
 * Reads one boolean from the store's SharedPreferences into a shared AtomicReference, so a caller
 * holding the same reference can collect the result after the task runs. A missing key yields
 * defValue.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class BooleanPrefReadTask extends UiTask {
    final PreferenceStore outer;
    final AtomicReference value;
    final Context appContext;
    final boolean defValue;
    final String key;

    BooleanPrefReadTask(PreferenceStore store, AtomicReference atomicReference, Context context, String key, boolean defValue) {
        this.outer = store;
        this.value = atomicReference;
        this.appContext = context;
        this.key = key;
        this.defValue = defValue;
    }

    public void run() {
        // StrictMode allows disk reads only for this lookup. The finally block restores the
        // previous policy even if the read throws.
        StrictMode.ThreadPolicy allowThreadDiskReads = StrictMode.allowThreadDiskReads();
        try {
            SharedPreferences preferences = PreferenceStore.preferencesOf(this.outer, this.appContext);
            this.value.set(Boolean.valueOf(preferences.getBoolean(this.key, this.defValue)));
        } finally {
            StrictMode.setThreadPolicy(allowThreadDiskReads);
        }
    }
}
