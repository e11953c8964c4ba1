/*
 * Keeps a de-duplicated, insertion-ordered set of string-keyed maps, persists it through a
 * PersistenceManager and reports it through an Uploader. Entries arrive one at a time through
 * addFromJson, or all at once when the registered JSON-array loader calls restoreEntries. An
 * Adler32 checksum over all entries, exposed as getElapsedTime, goes to the uploader on reset and
 * with each new entry. The constructor loads persisted data before returning, and every access to
 * the set synchronizes on the store.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigStore implements Stopwatch {
    /**
     * Built once at class load and read by position below, so the order of this table must not
     * change.
     */
    private static final String[] STRINGS = { decode(""), decode(""), decode(""), decode("") };
    private static final String TAG = ConfigStore.class.getSimpleName();

    private PersistenceManager syncer;
    /**
     * Set semantics drop any map equal to an existing entry. LinkedHashSet keeps the iteration
     * order that both the checksum and the JSON output depend on.
     */
    private LinkedHashSet<Map<String, Object>> entries = new LinkedHashSet<>();
    private Uploader uploader;
    private SessionContext settings;

    // Reverses the XOR encoding applied to the string table.
    private static String decode(String encoded) {
        // The key repeats every five characters, so characters 0, 5 and 10 share a key. Applying
        // the same XOR again restores the input, and interning returns a canonical instance.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    public ConfigStore(FileWatcher fileWatcher, SessionContext settings) {
        this.syncer = new PersistenceManager(this, fileWatcher, settings);
        this.settings = settings;

        // Registered before start runs, so the load in start can hand the persisted array back to
        // this store.
        this.syncer.register(PersistenceManager.jsonArrayType, new JsonArrayLoader(this));

        try {
            this.uploader = new UploaderBuilder(this)
                    .addMethod(STRINGS[2], ConfigStore.class.getDeclaredMethod("", Map.class))
                    .build(settings.getChannel());
        } catch (NoSuchMethodException e) {
            // If the reflective lookup fails, the error is logged and a plain uploader without the
            // extra method is built, so construction still completes.
            ApptimizeLogger.errorTagged(TAG, STRINGS[1], e);
            this.uploader = new UploaderBuilder(this).build(settings.getChannel());
        }

        // Called last so that every field is set before persisted entries arrive.
        this.start();
    }

    private synchronized void loadEntries(JSONArray fromJSON) throws JSONException {
        // Filled on the side, so a JSONException partway through leaves the current entries
        // untouched.
        LinkedHashSet<Map<String, Object>> newEntries =
            new LinkedHashSet<>();
        for (int i = 0; i < fromJSON.length(); i++) {
            newEntries.add(ExceptionFormatter.castKeys(ValueComparator.toMap(fromJSON
                .getJSONObject(i)), String.class));
        }
        // Replace the whole set at once.
        this.entries = newEntries;
    }

    @Override
    public synchronized long getElapsedTime() {
        // The checksum depends on order: the same entries in a different order give a different
        // value.
        final Adler32 adler = new Adler32();
        for (final Map<String, Object> entry : this.entries) {
            DataUtils.update(adler, DataUtils.toBytes(entry));
        }

        return adler.getValue();
    }

    @Override
    public void stop() {
        // Both stop and reset prepare the channel first. Stop then schedules a save, while reset
        // pushes the current checksum to the uploader.
        this.settings.getChannel().prepare();
        this.syncer.scheduleSave();
    }

    @Override
    public void reset() {
        this.settings.getChannel().prepare();
        this.uploader.sync(this.getElapsedTime());
    }

    @Override
    public synchronized void start() {
        this.syncer.load();
    }

    final synchronized JSONArray toJsonArray() {
        final JSONArray results = new JSONArray();

        for (final Map<String, Object> entry : this.entries) {
            results.put(new JSONObject(entry));
        }

        return results;
    }

    public synchronized void addFromJson(JSONObject object) {
        try {
            // A malformed object is logged and reported as a JSON error instead of propagating to
            // the caller.
            addEntry(ValueComparator.toMap(object));
        } catch (JSONException e) {
            ApptimizeLogger.warning(TAG, STRINGS[0]);
            settings.getErrorReporter().report(ErrorCodes.JSON_ERROR);
        }
    }

    private synchronized void addEntry(Map<?, ?> subject) {
        Map<String, Object> entry = ExceptionFormatter.castKeys(subject, String.class);

        if (this.entries.add(entry)) {
            // Only new entries are passed on to the uploader.
            this.uploader.send(STRINGS[3], this.getElapsedTime(),
                new Object[] { subject });
        }
    }

    public synchronized List<Map<String, Object>> getEntries() {
        // Returns a snapshot list, so callers can iterate or modify it without affecting the store
        // or holding its lock.
        return new ArrayList<>(this.entries);
    }

    /**
     * Static entry point used by the loader registered in the constructor.
     */
    static void restoreEntries(ConfigStore store, JSONArray array) throws JSONException {
        store.loadEntries(array);
    }
}
