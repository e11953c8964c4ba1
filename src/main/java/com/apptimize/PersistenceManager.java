/*
 * Keeps a list of registered setting keys in step with a storage provider: load reads each key's
 * stored string and parses it back into the key, and saveAll writes each key's current value out
 * as text. Each key is paired with a converter that turns stored text into a typed value. Delayed
 * saves are posted to a scheduler built in the constructor from the session's task runner. Saves,
 * removals and delayed saves are skipped when the session is not opted in, and after disable()
 * both load and saveAll return at once. Every disk access relaxes the thread's StrictMode policy
 * and restores the old policy afterwards.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersistenceManager {
    /**
     * Held while saveAll snapshots the keys' values, and reset only after a save has committed.
     */
    private final Stopwatch lock;
    private boolean disabled = false;
    /**
     * Every key registered so far, in registration order; nothing here removes entries, so load
     * and saveAll walk all of them.
     */
    private List<PersistedValue<?>> pendingValues = new ArrayList();
    private SessionContext settings;
    private final StorageProvider storage;
    private final Scheduler timer;
    private final String tag = PersistenceManager.class.getSimpleName();
    /**
     * Shared converter instances that callers can pass to register.
     */
    public static SettingConverter<JSONObject> jsonObjectType = new JsonObjectType();
    public static SettingConverter<JSONArray> jsonArrayType = new JsonArrayType();
    public static SettingConverter<Long> longType = new LongParser();
    private static final String[] strings = {decode(""), decode(""), decode("")};

    // Decodes an XOR-masked string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 70;
                    break;
                case 1:
                    mask = 85;
                    break;
                case 2:
                    mask = 26;
                    break;
                case 3:
                    mask = 10;
                    break;
                default:
                    mask = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * settings must be non-null, because its task runner is needed to build the save scheduler.
     */
    public PersistenceManager(Stopwatch lock, StorageProvider storage, SessionContext settings) {
        this.lock = lock;
        this.storage = storage;
        this.settings = settings;
        this.timer = settings.getTaskRunner().createScheduler(new DelegateRunTask(this));
    }

    /**
     * Only records the key and converter pairing; nothing is read until load runs, and registering
     * the same key twice adds it twice.
     */
    public <T> void register(SettingConverter<T> converter, SettingKey<T> key) {
        PersistedValue<T> value = new PersistedValue<>(null);
        PersistedValue.setKey(value, key);
        PersistedValue.setConverter(value, converter);
        this.pendingValues.add(value);
    }

    public void load() {
        int flag = SerializableEvent.flag;
        if (this.disabled) {
            return;
        }
        // Reads every raw string first and parses them only after storage access ends, so a parse
        // failure never happens while the reader is open.
        Map<String, String> store = new HashMap<>();
        // allowThreadDiskWrites also permits disk reads on this thread and returns the previous
        // policy, which the finally block restores even if reading throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            StorageSession session = this.storage.open();
            StorageReader reader = session.reader();
            try {
                for (PersistedValue<?> pv : this.pendingValues) {
                    String value = reader.read(PersistedValue.getKey(pv).getStorageKey());
                    store.put(PersistedValue.getKey(pv).getStorageKey(), value);
                    if (flag != 0) {
                        break;
                    }
                }
                reader.commit();
            } finally {
                // The reader is closed even when a read or the commit throws.
                reader.close();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
        for (PersistedValue<?> pendingValue : this.pendingValues) {
            restoreValue(store.get(PersistedValue.getKey(pendingValue).getStorageKey()), pendingValue);
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Parse errors are logged with the storage key and swallowed, which leaves the key's current
     * value unchanged; any other exception propagates out of load.
     */
    private <T> void restoreValue(String value, PersistedValue<T> persisted) {
        try {
            // A null stored string skips the converter and sets the key's value to null.
            Object trueValue = value != null ? PersistedValue.getConverter(persisted).parse(value) : null;
            PersistedValue.getKey(persisted).setValue(trueValue);
        } catch (JSONException e) {
            ApptimizeLogger.warning(this.tag, strings[1] + PersistedValue.getKey(persisted).getStorageKey(), e);
        } catch (NumberFormatException ex) {
            ApptimizeLogger.warning(this.tag, strings[0] + PersistedValue.getKey(persisted).getStorageKey(), ex);
        }
    }

    /**
     * Copies every key's value as a string while holding the lock, then writes that copy after
     * releasing it, so the lock is never held during disk I/O.
     */
    final void saveAll() {
        int flag = SerializableEvent.flag;
        if (this.disabled || !this.settings.getSessionState().isOptedIn()) {
            return;
        }
        Map<String, String> values = new HashMap<>();
        synchronized (this.lock) {
            for (PersistedValue<?> p : this.pendingValues) {
                collect: {
                    // A key marked for clearing maps to null, and the write loop later turns a
                    // null entry into a removal.
                    if (PersistedValue.getKey(p).shouldClear()) {
                        values.put(PersistedValue.getKey(p).getStorageKey(), null);
                        if (flag == 0) {
                            break collect;
                        }
                    }
                    try {
                        Object value = PersistedValue.getKey(p).getValue();
                        if (value == null) {
                            values.put(PersistedValue.getKey(p).getStorageKey(), null);
                            if (flag != 0) {
                                values.put(PersistedValue.getKey(p).getStorageKey(), value.toString());
                            }
                        } else {
                            // Values are stored with toString, so the converter's parse must
                            // accept that text; for example, a Long 42 is stored as "42" and
                            // parsed back from "42".
                            values.put(PersistedValue.getKey(p).getStorageKey(), value.toString());
                        }
                    } catch (JSONException e) {
                        ApptimizeLogger.warning(this.tag, strings[2] + PersistedValue.getKey(p).getStorageKey(), e);
                        this.settings.getErrorReporter().report(ErrorCodes.STORAGE_FAILURE, new FailureReport(this, p, e));
                    }
                }
                if (flag != 0) {
                    break;
                }
            }
        }
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            StorageSession session = this.storage.open();
            StorageWriter writer = session.writer();
            try {
                // Non-null entries are written and null entries are removed from storage.
                for (Map.Entry<String, String> entry : values.entrySet()) {
                    if (entry.getValue() != null) {
                        writer.put(entry.getKey(), entry.getValue());
                        if (flag == 0) {
                            continue;
                        }
                    }
                    writer.remove(entry.getKey());
                    if (flag != 0) {
                        break;
                    }
                }
                writer.commit();
                // Reached only after a successful commit, so a failed write leaves the lock object
                // un-reset.
                this.lock.reset();
            } finally {
                writer.close();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Deletes a single storage key directly, outside the registered keys, so a matching key keeps
     * its in-memory value and a later saveAll may write it back.
     */
    public void removeValue(String key) {
        if (this.settings.getSessionState().isOptedIn()) {
            StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
            try {
                StorageSession session = this.storage.open();
                StorageWriter writer = session.writer();
                try {
                    writer.remove(key);
                    writer.commit();
                } finally {
                    writer.close();
                }
            } finally {
                StrictMode.setThreadPolicy(policy);
            }
        }
    }

    /**
     * Does nothing when the session is not opted in, so no save is queued.
     */
    public void saveAfterDelay(long delay) {
        if (this.settings.getSessionState().isOptedIn()) {
            this.timer.postDelayed(delay);
        }
    }

    public void scheduleSave() {
        saveAfterDelay(2000L);
    }

    /**
     * One-way switch that nothing here resets; it stops load and saveAll but does not affect
     * removeValue or saveAfterDelay.
     */
    public void disable() {
        this.disabled = true;
    }
}
