/*
 * Wraps the app's private SharedPreferences file, reached through one shared instance. Reads run
 * StringPrefReadTask synchronously into an AtomicReference. Writes go through update, which
 * applies a PreferenceEdit to an editor and commits it while holding the instance lock. Both init
 * and update relax StrictMode for disk access only for the duration of the call and then restore
 * the previous policy.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

// The SDK's own SharedPreferences file.
final class PreferenceStore {
    /**
     * Created when the class initializes, so getInstance always returns this same object.
     */
    private static final PreferenceStore instance = new PreferenceStore();
    static SessionContext environment;

    static PreferenceStore getInstance() {
        return instance;
    }

    static void attach(SessionContext env) {
        environment = env;
    }

    static SharedPreferences preferencesOf(PreferenceStore store, Context context) {
        return store.getPreferences(context);
    }

    SharedPreferences getPreferences(Context context) {
        // Uses the application context, so the same file is used whichever Context a caller passes
        // in.
        return context.getApplicationContext().getSharedPreferences("", Context.MODE_PRIVATE);
    }

    void init(Context context) {
        // Loads the file once with disk reads allowed, which can keep later reads on this thread
        // from tripping StrictMode; the previous policy is restored in the finally block.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            getPreferences(context);
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    String getString(Context context, String key, String defValue) {
        AtomicReference<String> value = new AtomicReference<>();
        // The task runs on the calling thread, so the reference holds its result when this method
        // returns; if the task sets nothing, the result is null.
        new StringPrefReadTask(this, value, context, key, defValue).run();
        return value.get();
    }

    void putString(Context context, final String key, final String value) {
        update(context, new PreferenceEdit() {
            @Override
            public void writeTo(SharedPreferences preferences, SharedPreferences.Editor editor) {
                editor.putString(key, value);
            }
        });
    }

    /**
     * The lock keeps concurrent edits from interleaving. commit writes to disk before returning,
     * which is why disk writes are allowed here.
     */
    synchronized void update(Context context, PreferenceEdit edit) {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences preferences = getPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            edit.writeTo(preferences, editor);
            editor.commit();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}
