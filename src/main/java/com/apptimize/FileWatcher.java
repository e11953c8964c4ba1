/*
 * One instance serves as storage provider, session and reader, so open and reader both return it.
 * Only the writer gets its own SharedPreferences.Editor. Reads go straight to the preferences.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

// Storage for PersistenceManager in one SharedPreferences file; a writer's changes land on commit().
final class FileWatcher implements StorageProvider, StorageSession, StorageReader {
    private final SharedPreferences prefs;

    FileWatcher(Context context, String name) {
        // MODE_PRIVATE means only this app can read or write the file.
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public StorageSession open() {
        return this;
    }

    @Override
    public StorageReader reader() {
        return this;
    }

    @Override
    public StorageWriter writer() {
        // Each writer call gets a new editor, so edits made through separate writers are committed
        // separately.
        final SharedPreferences.Editor editor = prefs.edit();
        return new StorageWriter() {
            @Override
            public void put(String key, String value) {
                editor.putString(key, value);
            }

            @Override
            public void remove(String key) {
                editor.remove(key);
            }

            @Override
            public void commit() {
                // Writes synchronously, and the boolean result of commit is discarded.
                editor.commit();
            }

            @Override
            public void close() {
            }
        };
    }

    @Override
    public String read(String key) {
        // Returns null for a key that has never been stored.
        return prefs.getString(key, null);
    }

    /**
     * Does nothing at session level: changes are written only by a writer's commit.
     */
    @Override
    public void commit() {
    }

    @Override
    public void close() {
    }
}
