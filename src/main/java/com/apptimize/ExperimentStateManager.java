/*
 * Keeps versioned experiment state (entries keyed by variant id, plus snapshots), loads and saves
 * it through a PersistenceManager, and reports each change to an uploader as a hash of the state's
 * JSON. Every mutator is synchronized, returns early once disabled, bumps the version by building
 * a new ExperimentState and then sends the new hash to the tracker. The constructor registers
 * three loaders, builds the tracker and fallback, and only then starts loading. Restores made off
 * the channel's current thread are turned into JSON and handed to the fallback dispatcher instead
 * of being applied.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.LongFunction;

import org.json.JSONException;

public class ExperimentStateManager implements Stopwatch {
    static final String TAG = ExperimentStateManager.class.getSimpleName();

    /**
     * Supplies the channel used for thread checks and preparation, and the error reporter for JSON
     * failures.
     */
    private SessionContext context;
    /**
     * Handles loading and scheduled saving; disable() switches it off together with this manager.
     */
    private final PersistenceManager persistence;

    // Set once this manager is disabled; only changed from a synchronized method.
    private volatile boolean stopped = false;

    // Current state; accessed from synchronized methods.
    ExperimentState state = new ExperimentState();
    // Last version that was applied.
    long lastVersion = -1;

    // Finds an activated test by its id; the TestManager that keeps these metrics sets it.
    LongFunction<LifecycleEvent> tests;

    /**
     * Receives the state hash after each change, either through sync or through send with a method
     * key and its arguments.
     */
    private Uploader tracker;
    /**
     * Receives the JSON form of a restore that cannot be applied on the current thread.
     */
    private FallbackDispatcher fallback;

    public ExperimentStateManager(StorageProvider config, SessionContext ctx) {

        this.context = ctx;

        persistence = new PersistenceManager(this, config, ctx);

        persistence.register(PersistenceManager.jsonObjectType, new StateLoader(this, ctx));
        persistence.register(PersistenceManager.longType, new VersionLoader(this));
        persistence.register(PersistenceManager.jsonObjectType, new SnapshotLoader(this, ctx));

        // If any method lookup throws, both builders are rebuilt with no methods, so tracker and
        // fallback are never left null.
        try {
            tracker = new UploaderBuilder(this)
                    .addMethod(strings[2], ExperimentStateManager.class.getDeclaredMethod("", long.class))
                    .addMethod(strings[3], ExperimentStateManager.class.getDeclaredMethod("", String.class, double.class))
                    .addMethod(strings[4], ExperimentStateManager.class.getDeclaredMethod("", String.class, double.class))
            .build(ctx.getChannel());

            fallback = new FallbackBuilder(this)
                    .addMethod(strings[0], ExperimentStateManager.class.getDeclaredMethod("", Map.class))
                    .build(ctx.getChannel());
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.errorTagged(TAG, strings[1], e);
            // a method not found still leaves an uploader that reports the changes, and a fallback that logs the call it cannot make
            tracker = new UploaderBuilder(this).build(ctx.getChannel());
            fallback = new FallbackBuilder(this).build(ctx.getChannel());
        }

        // Loading starts last, after tracker and fallback are assigned, because update,
        // removeEntry and the other mutators call the tracker and restoreFromJson calls the
        // fallback.
        start();
    }

    private static final String[] strings;
    static {

        // Builds the 21-entry string table at class load. Each pass XORs the current string's
        // characters with a key that repeats every five positions, stores the result at the next
        // index and advances sbase: the first pass enters through default for index 0, cases 0 to
        // 18 fill indices 1 to 19, and case 19 stores index 20 and publishes the array.
        String[] localStrings = new String[21];
        int sindex = 0;
        String sstring = "";
        int sbase = -1;
        decode:
        while (true) {
            char[] tcs = sstring.toCharArray();
            int start = 0;
            int len = tcs.length;
            while (start < len) {
                char tc = tcs[start];
                switch (start % 5) {
                case 0: tc ^= ':'; break;
                case 1: tc ^= 'z'; break;
                case 2: tc ^= 'Q'; break;
                case 3: tc ^= 'l'; break;
                default: tc ^= 'x';
                }
                tcs[start] = tc;
                ++start;
                if (len == start) break;
            }
            String sdecrypted = new String(tcs).intern();
            switch(sbase) {
            case 0: localStrings[sindex] = sdecrypted; sdecrypted = ""; ++sindex; sbase = 1; sstring = sdecrypted; break;
            case 1: localStrings[sindex] = sdecrypted; sdecrypted = ""; ++sindex; sbase = 2; sstring = sdecrypted; break;
            case 2: localStrings[sindex] = sdecrypted; sdecrypted = ""; ++sindex; sbase = 3; sstring = sdecrypted; break;
            case 3: localStrings[sindex] = sdecrypted; sdecrypted = ""; ++sindex; sbase = 4; sstring = sdecrypted; break;
            case 4: localStrings[sindex] = sdecrypted; sdecrypted = ""; ++sindex; sbase = 5; sstring = sdecrypted; break;
            case 5: localStrings[sindex] = sdecrypted; sdecrypted = ""; ++sindex; sbase = 6; sstring = sdecrypted; break;
            case 6: localStrings[sindex] = sdecrypted; sdecrypted = ""; ++sindex; sbase = 7; sstring = sdecrypted; break;
            case 7: localStrings[sindex] = sdecrypted; sdecrypted = ""; ++sindex; sbase = 8; sstring = sdecrypted; break;
            case 8: localStrings[sindex] = sdecrypted; sdecrypted = ""; ++sindex; sbase = 9; sstring = sdecrypted; break;
            case 9: localStrings[sindex] = sdecrypted; sdecrypted = ""; ++sindex; sbase = 10; sstring = sdecrypted; break;
            case 10: localStrings[sindex] = sdecrypted; sdecrypted = ""; ++sindex; sbase = 11; sstring = sdecrypted; break;
            case 11: localStrings[sindex] = sdecrypted; sdecrypted = ""; ++sindex; sbase = 12; sstring = sdecrypted; break;
            case 12: localStrings[sindex] = sdecrypted; sdecrypted = ""; ++sindex; sbase = 13; sstring = sdecrypted; break;
            case 13: localStrings[sindex] = sdecrypted; sdecrypted = ""; ++sindex; sbase = 14; sstring = sdecrypted; break;
            case 14: localStrings[sindex] = sdecrypted; sdecrypted = ""; ++sindex; sbase = 15; sstring = sdecrypted; break;
            case 15: localStrings[sindex] = sdecrypted; sdecrypted = ""; ++sindex; sbase = 16; sstring = sdecrypted; break;
            case 16: localStrings[sindex] = sdecrypted; sdecrypted = ""; ++sindex; sbase = 17; sstring = sdecrypted; break;
            case 17: localStrings[sindex] = sdecrypted; sdecrypted = ""; ++sindex; sbase = 18; sstring = sdecrypted; break;
            case 18: localStrings[sindex] = sdecrypted; sdecrypted = ""; ++sindex; sbase = 19; sstring = sdecrypted; break;
            case 19: localStrings[sindex] = sdecrypted; strings = localStrings; break decode;
            default: localStrings[sindex] = sdecrypted; sdecrypted = ""; ++sindex; sbase = 0; sstring = sdecrypted;
            }
        }
    }
    /**
     * Returns a hash of the state's JSON form, which every change report uses as the state
     * fingerprint; on a JSONException it logs the error, reports JSON_ERROR and returns 0.
     */
    @Override
    public long getElapsedTime() {
        try {
            return StreamUtils.hash(ValueComparator.convert(state.toJson()));
        } catch (JSONException e) {
            ApptimizeLogger.error(ExperimentStateManager.TAG, strings[20], e);
            this.context.getErrorReporter().report(ErrorCodes.JSON_ERROR, e);
        }
        return 0L;
    }

    /**
     * Start loading from the persistence layer.
     */
    @Override
    public void start() {
        persistence.load();
    }

    /**
     * Store changes to the persistence layer.
     */
    @Override
    public void stop() {
        // Prepares the channel, then schedules a save rather than writing at once.
        context.getChannel().prepare();
        persistence.scheduleSave();
    }

    @Override
    public void reset() {
        // Reports the current state hash to the tracker without changing the state or its version.
        context.getChannel().prepare();
        tracker.sync(getElapsedTime());
    }

    /**
     * Disable this ExperimentStateManager.
     * Any changes after calling this will be ignored.
     */
    public synchronized void disable() {
        // Because the mutators share this lock, a mutator already running finishes first, and
        // every later one sees the flag and returns.
        stopped = true;
        persistence.disable();
    }

    /**
     * Returns the live state object held by this manager, read under the lock.
     */
    protected synchronized ExperimentState getState() {
        return state;
    }

    protected synchronized long getLastVersion() {
        return lastVersion;
    }

    /**
     * Applies a newer state: the current snapshots whose experiment appears in it are dropped,
     * then the change is reported to the tracker.
     *
     * @param ss
     */
    protected synchronized void update(ExperimentState newState) {
        int flag = RuntimeFlags.breakLoops;
        // Once disabled, nothing is applied or reported.
        if (stopped) {
            return;
        }

        context.getChannel().prepare();

        // A negative version is a programming error and throws; -1 is the starting value of
        // lastVersion.
        if (newState.getVersion() < 0) {
            throw new IllegalStateException(strings[16]);
        }

        // Only strictly newer versions go on: with lastVersion 4, version 3 is logged as an error,
        // 4 draws a warning, and 5 is applied.
        if (newState.getVersion() < lastVersion) {
            ApptimizeLogger.error(TAG, strings[15]);
            return;
        } if (newState.getVersion() == lastVersion) {
            ApptimizeLogger.warning(TAG, strings[14]);
            return;
        }

        // Recorded before merging, so a repeat of this version is dropped even if the merge
        // changes nothing.
        lastVersion = newState.getVersion();

        // Only the experiment ids of newState's snapshots are used; its own entries and snapshots
        // are never stored in this manager.
        Set<String> experimentIds = new HashSet<>();
        for (ExperimentEntry state: newState.getSnapshots()) {
            experimentIds.add(state.experiment.getId());
            if (flag != 0) break;
        }

        // When breakLoops is 0, newValues keeps the current snapshots whose experiment id is not
        // in the new state, and experimentFound records whether any were dropped.
        boolean experimentFound = false;
        List<ExperimentEntry> newValues = new ArrayList<>();
        for (ExperimentEntry value: state.getSnapshots()) {
            if (experimentIds.contains(value.experiment.getId())) {
                experimentFound = true;
                if (flag == 0) {
                    continue;
                }
            }
            newValues.add(value);
            if (flag != 0) break;
        }
        // With current version 7 and new version 9, the state becomes version 8 holding the
        // remaining snapshots; the entries are carried over.
        if (experimentFound) {
            boolean sameVersion = state.getVersion() == newState.getVersion();
            if (!sameVersion) {
                state = new ExperimentState(state.getEntries(), newValues, state.getVersion() + 1);
            }
            // When the current version equals the new one, the filtered list replaces the
            // snapshots if it differs: with version 9 it becomes 10 if snapshots remain, and stays
            // 9 if none remain.
            if ((sameVersion || flag != 0) && !newValues.equals(state.getSnapshots())) {
                long outVersion = state.getVersion();
                if (!newValues.isEmpty()) {
                    outVersion += 1;
                }
                state = new ExperimentState(state.getEntries(), newValues, outVersion);
            }
        }

        // The hash is reported even when no snapshot was dropped.
        tracker.sync(getElapsedTime());
    }

    protected synchronized void removeEntry(long variantId) {
        DebugLogger.logValueWithTrace(strings[8], variantId);
        if (stopped) {
            return;
        }
        // A missing variant id is a no-op with no version bump or report.
        ExperimentEntry entry = state.getEntries().get(variantId);
        DebugLogger.logValue(strings[9], entry);
        if (entry == null) {
            return;
        }
        // remove() is called on the entry itself; the map keeps its key.
        entry.remove();
        bumpVersion();

        tracker.send(strings[10], getElapsedTime(), new Object[]{variantId});
    }

    /**
     * Adds the entry of the activated test's variant, or brings back the one that is there,
     * so that values tracked from now on accumulate in it.
     */
    protected synchronized void markActivated(long testId) {
        if (stopped) {
            return;
        }
        // With no lookup installed, or an id it does not know, nothing changes.
        LifecycleEvent test = tests == null ? null : tests.apply(testId);
        if (test == null) {
            return;
        }
        long variantId = test.getVariantId();
        ExperimentEntry entry = state.getEntries().get(variantId);
        if (entry == null) {
            // A new entry takes the test id in decimal as its experiment id (42 gives "42") and
            // the test's name, keyed by the variant id.
            entry = new ExperimentEntry(new ExperimentEntry.Experiment(String.valueOf(testId), test.getTestName()), variantId);
            state.getEntries().put(variantId, entry);
        }
        // Runs for new and existing entries alike, followed by a single version bump.
        entry.activate();
        bumpVersion();

        tracker.send(strings[2], getElapsedTime(), new Object[]{testId});
    }


    protected synchronized void setValue(String name, double value) {
        int flag = RuntimeFlags.breakLoops;
        if (stopped) {
            return;
        }
        // When breakLoops is 0, each entry's metrics receive the value; the version is bumped once
        // per call, not once per entry.
        for (ExperimentEntry state: state.getEntries().values()) {
            ApptimizeLogger.verboseTagged(TAG, strings[13] + state.experiment.getName() + strings[12]);
            state.metrics.setValue(name, value);
            if (flag != 0) break;
        }
        bumpVersion();

        tracker.send(strings[11], getElapsedTime(), new Object[]{name, value});
    }

    /**
     * Adds the value to every active entry, bumps the version and reports the change.
     * @param value
     */
    protected synchronized void addValue(String name, double value) {
        int flag = RuntimeFlags.breakLoops;
        if (stopped) {
            return;
        }
        // As in setValue, each entry's metrics are updated in turn, followed by one version bump
        // and one report carrying the name and value.
        for (ExperimentEntry state: state.getEntries().values()) {
            ApptimizeLogger.verboseTagged(TAG, strings[17] + state.experiment.getName() + strings[19]);
            state.metrics.addValue(name, value);
            if (flag != 0) break;
        }
        bumpVersion();

        tracker.send(strings[18], getElapsedTime(), new Object[]{name, value});
    }

    /**
     * Passes the current entries and snapshots to a new state with version plus one; callers
     * already hold this lock, which Java lets them take again.
     */
    private synchronized void bumpVersion() {
        state = new ExperimentState(state.getEntries(), state.getSnapshots(), state.getVersion() + 1);
    }

    /**
     * Replaces the state. Off the state thread the data is passed on as JSON instead.
     * Null arguments keep the current entries or snapshots.
     */
    protected synchronized void restore(Map<Long, ExperimentEntry> currentState, List<ExperimentEntry> snapshots) {
        // Null arguments are filled from the current state, so restore(null, list) replaces only
        // the snapshots.
        if (currentState == null) {
            currentState = state.getEntries();
        }
        if (snapshots == null) {
            snapshots = state.getSnapshots();
        }
        // Off the channel thread, a temporary state with version -1 is built only to produce JSON;
        // restoreFromJson then finds itself off the thread too and hands the JSON to the fallback,
        // leaving this state unchanged.
        if (!context.getChannel().isCurrentThread()) {
            try {
                ExperimentState dummy = new ExperimentState(currentState, snapshots, -1);
                restoreFromJson(ValueComparator.convert(dummy.toJson()));
            } catch (JSONException e) {
                ApptimizeLogger.warning(TAG, strings[7]);
                context.getErrorReporter().report(ErrorCodes.JSON_ERROR, e);
            }
        } else {
            // On the channel thread the state is replaced with version plus one, whatever version
            // the data came with, and a save is scheduled.
            long version = state.getVersion() + 1;
            state = new ExperimentState(currentState, snapshots, version);
            if (context.getChannel().isCurrentThread()) {
                persistence.scheduleSave();
            }
        }
    }

     /**
     * Restore state from its JSON form, or hand it to the fallback when not on the state thread.
     * @param json
     */
    private synchronized void restoreFromJson(Map<Object, Object> json) {
        // On the channel thread, the JSON is parsed and passed back to restore, which then
        // replaces the state directly. A parse failure is logged and reported, and when breakLoops
        // is 0 the call ends there.
        if (context.getChannel().isCurrentThread()) {
            try {
                ExperimentState restored = ExperimentState.fromJson(ValueComparator.convert(json), context);
                restore(restored.getEntries(), restored.getSnapshots());
                return;
            } catch (JSONException e) {
                ApptimizeLogger.warning(TAG, strings[6]);
                context.getErrorReporter().report(ErrorCodes.JSON_ERROR, e);
                if (RuntimeFlags.breakLoops == 0) {
                    return;
                }
            }
        }
        // Reached when off the channel thread; the JSON map goes unchanged to the fallback under
        // the table's method key.
        fallback.dispatch(strings[5], json);
    }

}
