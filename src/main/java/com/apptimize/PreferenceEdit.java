package com.apptimize;

import android.content.SharedPreferences;

// One change to the SDK's preferences, made inside PreferenceStore.update.
interface PreferenceEdit {
    void writeTo(SharedPreferences preferences, SharedPreferences.Editor editor);
}
