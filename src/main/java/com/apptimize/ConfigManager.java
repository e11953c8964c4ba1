/*
 * Keeps the current Configuration, derived from the CacheStore's state and the latest evaluation
 * context. New metadata first goes through submit, which saves a ConfigState one version above the
 * old one. It then goes through adopt, which swaps in a fresh Configuration and lets the
 * TestManager diff old against new. processEvent also runs a results update when the
 * ExperimentState object changed, and then notifies refresh listeners. Fields read across threads
 * are volatile. The listener lists are copy-on-write, so adding a listener during notification
 * does not disturb the loop.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

// Adopts metadata into the cached state and derives the configuration in force from it.
class ConfigManager {
    static boolean stopDispatch;

    private final CacheStore cacheStore;
    private final TestManager manager;
    private volatile String userId;
    private final List<ConfigRefreshListener> callbacks = new CopyOnWriteArrayList<ConfigRefreshListener>();
    private volatile Configuration configuration;
    final List<ResultsListener> resultsListeners = new CopyOnWriteArrayList<ResultsListener>();
    private volatile ExperimentState currentResults;
    private volatile EvaluationContext context;

    ConfigManager(CacheStore cacheStore, Transport uploadTransport, Transport syncTransport, List sources,
                  TestManager manager, DeviceInfo deviceInfo, FlagStore flags, String environmentKey,
                  String userId, String appKey, SessionContext sessionContext, EnvironmentSettings settings) {
        this.cacheStore = cacheStore;
        this.manager = manager;
        this.userId = userId;
    }

    /**
     * Uses an empty in-memory CacheStore and no TestManager, so adopt skips the diff.
     */
    ConfigManager(ProviderFactory provider, SessionContext core, SdkCache settings) {
        this(new CacheStore(), null, null, new ArrayList(), null, null, new FlagStore(), null, null, null, core,
                core.getSettings());
    }

    void addCallback(ConfigRefreshListener callback) {
        callbacks.add(callback);
    }

    /**
     * Rebuilds the configuration from the cached state with the given forced ids, then runs done
     * synchronously. The results task runs only when version is a different object than last time,
     * compared by reference; passing the same ExperimentState twice runs it once.
     */
    void reload(ExperimentState version, Set<Long> forcedIds, EvaluationContext context, UiTask done) {
        this.context = context;
        adopt(new Configuration(cacheStore.getState(), forcedIds, context));
        if (version != currentResults) {
            new ResultsUpdateTask(this, version).run();
            currentResults = version;
        }
        if (done != null) {
            done.run();
        }
    }

    void processEvent(ClickEvent event, String eventName, String eventType, boolean withTags, ExperimentState version,
                      Set<Long> forcedIds, EvaluationContext context, UiTask done) {
        // Submitting first means reload builds from the state just saved. Refresh listeners are
        // told afterwards, with attributesChanged false.
        submit(event, forcedIds);
        reload(version, forcedIds, context, done);
        for (ConfigRefreshListener callback : callbacks) {
            callback.onRefreshed(false, version);
        }
    }

    void processEventWithCallback(ClickEvent event, String eventName, String eventType, ExperimentState version,
                                  Set<Long> forcedIds, EvaluationContext context, UiTask done) {
        processEvent(event, eventName, eventType, false, version, forcedIds, context, done);
    }

    /**
     * Keeps the previous state's forced ids (none if there was no state) and the last context.
     * Unlike reload, it runs no results update and notifies no listeners.
     */
    void submit(ClickEvent event) {
        ConfigState old = cacheStore.getState();
        submit(event, old == null ? Collections.<Long>emptySet() : old.getForcedIds());
        adopt(new Configuration(cacheStore.getState(), cacheStore.getState().getForcedIds(), context));
    }

    // the manager is told of each test that the new configuration enrols or moves to another variant
    private void adopt(Configuration next) {
        Configuration old = configuration;
        configuration = next;
        if (manager != null) {
            manager.diffConfigs(old, next);
        }
    }

    /**
     * Synchronized with setUserId, so a version bump and a user change cannot interleave. Versions
     * start at 0 and rise by one per submit, e.g. 0, 1, 2.
     */
    private synchronized void submit(ClickEvent event, Set<Long> forcedIds) {
        ConfigState old = cacheStore.getState();
        cacheStore.save(new ConfigState(event, forcedIds, userId, old == null ? 0 : old.getVersion() + 1));
    }

    /**
     * Requires a non-null manager.
     */
    void flush() {
        manager.dispatcher.dispatchNow();
    }

    void scheduleUpload() {
        manager.dispatcher.schedule();
    }

    ConfigState getState() {
        return cacheStore.getState();
    }

    ExperimentState getCurrentResults() {
        return currentResults;
    }

    Configuration getConfiguration() {
        return configuration;
    }

    Set<Long> getActiveIds() {
        // Reads the volatile field once, so a concurrent adopt cannot swap it between the null
        // check and the call.
        Configuration config = configuration;
        return config == null ? Collections.<Long>emptySet() : config.getActiveIds();
    }

    /**
     * Rewrites the cached state with the new user and the same version. With no state yet, only
     * the field changes, and the next submit records it.
     */
    synchronized void setUserId(String userId) {
        this.userId = userId;
        ConfigState state = cacheStore.getState();
        if (state != null) {
            cacheStore.save(state.withUserId(userId));
        }
    }
}
