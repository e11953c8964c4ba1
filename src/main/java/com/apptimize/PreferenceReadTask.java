/*
 * Reads one long preference from the store's preferences for the app context and publishes it
 * through the shared AtomicReference. It falls back to defValue when the key is absent.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class PreferenceReadTask extends UiTask {
    final Context appContext;
    final long defValue;
    final String key;
    final PreferenceStore store;
    final AtomicReference value;

    PreferenceReadTask(PreferenceStore store, AtomicReference value, Context appContext, String key, long defValue) {
        this.store = store;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // Disk reads are allowed by StrictMode only for this read. The finally block restores the
        // previous policy even if getPreferences or getLong throws.
        StrictMode.ThreadPolicy threadPolicyAllowThreadDiskReads = StrictMode.allowThreadDiskReads();
        try {
            this.value.set(Long.valueOf(this.store.getPreferences(this.appContext).getLong(this.key, this.defValue)));
        } finally {
            StrictMode.setThreadPolicy(threadPolicyAllowThreadDiskReads);
        }
    }
}
