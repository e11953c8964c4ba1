/*
 * Deferred write of one long preference: writeTo puts the held key and value into the given
 * editor, leaving commit or apply to whoever owns that editor.
 */
package com.apptimize;

import android.content.SharedPreferences;

class LongPreferenceWriter implements PreferenceEdit {
    final PreferenceStore store;
    final String key;
    final long value;

    LongPreferenceWriter(final PreferenceStore store, final String key, final long value) {
        this.store = store;
        this.key = key;
        this.value = value;
    }

    @Override
    public void writeTo(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putLong(key, value);
    }
}
