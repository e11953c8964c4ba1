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

    BooleanPrefReadTask(PreferenceStore keyValueStore2, AtomicReference atomicReference, Context context, String str, boolean z) {
        this.outer = keyValueStore2;
        this.value = atomicReference;
        this.appContext = context;
        this.key = str;
        this.defValue = z;
    }

    public void run() {
        StrictMode.ThreadPolicy allowThreadDiskReads = StrictMode.allowThreadDiskReads();
        try {
            SharedPreferences preferences = PreferenceStore.access$000(this.outer, this.appContext);
            this.value.set(Boolean.valueOf(preferences.getBoolean(this.key, this.defValue)));
        } finally {
            StrictMode.setThreadPolicy(allowThreadDiskReads);
        }
    }
}
