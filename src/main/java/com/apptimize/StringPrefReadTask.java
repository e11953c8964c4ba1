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

    StringPrefReadTask(PreferenceStore keyValueStore2, AtomicReference atomicReference, Context context, String str, String str2) {
        this.outer = keyValueStore2;
        this.value = atomicReference;
        this.appContext = context;
        this.key = str;
        this.defValue = str2;
    }

    public void run() {
        StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences preferences = PreferenceStore.access$000(this.outer, this.appContext);
            this.value.set(preferences.getString(this.key, this.defValue));
        } finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }
}
