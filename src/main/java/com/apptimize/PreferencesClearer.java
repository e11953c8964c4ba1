/*
 * A preference edit that wipes every key by calling clear on the editor; the change takes effect
 * only when the caller commits or applies the editor.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PreferencesClearer implements PreferenceEdit {
    final PreferenceStore store;

    PreferencesClearer(PreferenceStore store) {
        this.store = store;
    }

    @Override
    public void writeTo(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.clear();
    }
}
