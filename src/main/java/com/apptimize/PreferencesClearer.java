package com.apptimize;

import android.content.SharedPreferences;

class PreferencesClearer implements PreferencesEditAction {
    final PreferenceStore store;

    PreferencesClearer(PreferenceStore store) {
        this.store = store;
    }

    @Override // com.apptimize.PreferencesEditAction
    public void clearPreferences(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.clear();
    }
}
