/*
 * Coordinates experiment state for the SDK. It owns the set of forced test ids, tracks which tests
 * have been activated since the last processing pass, and feeds tracked events, values and
 * attributes into the event queue and the metrics state before asking the dispatcher to upload.
 * Configuration loading and event processing go to ConfigManager, each call carrying an
 * EvaluationContext snapshot built from the stores under the instance lock. Listener and observer
 * notifications are gathered under that lock and then posted to the UI thread or run after it is
 * released. The track, attribute and forced-id methods return early once shutdownManager has set
 * the volatile shutdown flag.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TestManager
{
    static final String logTag = TestManager.class.getSimpleName();

    /**
     * Fixed-size table of decoded strings used for log messages, map keys and reflective lookups;
     * callers index it by constant position, so entries must keep their slots.
     */
    private static final String[] STRINGS;

    /**
     * Runs once at class load, before any constructor, so every STRINGS lookup below sees a fully
     * filled table of 72 entries.
     */
    static
    {
        String[] table = new String[72];
        for (int index = 0; index < table.length; index++)
        {
            table[index] = decode("");
        }
        STRINGS = table;
    }

    private final Identity identity;
    private final ConfigStore sessionData;
    private final FlagStore flags;
    private final Store segments;
    private final EnrollmentStore enrollmentStore;

    private final CacheStore cacheStore;
    /**
     * Package-visible so helper tasks in this package can reach the queue directly.
     */
    final EventQueue eventQueue;
    private final ExperimentStateManager metrics;
    private final AttributeStore attributes;
    private final KeyValueStore overrides;
    private String currentUserId;
    private final String environmentKey;
    private final ConfigManager configManager;
    private final SerialExecutor executor;
    final Dispatcher dispatcher;
    /**
     * Copied into the upload policy in the constructor, so it decides whether queued data may be
     * uploaded for the lifetime of this manager.
     */
    final boolean trackingEnabled;

    private final Context context;
    private SessionContext sessionContext;
    private Tracker tracker;
    /**
     * Running sum of measurement counts seen by onMeasurementBatch while counting is enabled; only
     * that method reads or writes it.
     */
    private int accumulated;

    /**
     * Volatile because several entry points read it without taking the instance lock and must
     * still see a shutdown done on another thread.
     */
    volatile boolean shutdown = false;

    private Apptimize.OnExperimentRunListener experimentRunListener;
    private Apptimize.OnTestRunListener testRunListener;
    private Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
    /**
     * Copy-on-write lists let the notify paths iterate without holding the lock while other
     * threads add or remove entries.
     */
    List<ConfigListener> listeners = new CopyOnWriteArrayList<ConfigListener>();
    private List<Apptimize.OnExperimentsProcessedListener> experimentsProcessedListeners = new CopyOnWriteArrayList<Apptimize.OnExperimentsProcessedListener>();
    private List<ExperimentObserver> observers = new CopyOnWriteArrayList<ExperimentObserver>();
    // the enrolled variants' variables, applied after each processing; its listeners are told on the main thread
    final VariableStore variables = new VariableStore(new VariableStore.Source() {
        public List getVariables() {
            final Configuration config = getCurrentConfig();
            return config == null ? null : new ArrayList<Variable>(config.getEditVariables().values());
        }
    }, new VariableStore.Validator() {
        public boolean isValid(List variables) {
            return variables != null;
        }
    }, new android.os.Handler(android.os.Looper.getMainLooper()));

    /**
     * Ids activated since the last processConfig pass; processConfig clears it, so the same test
     * can be activated and reported again after each new configuration.
     */
    private final Set<Long> activeIds = new HashSet<Long>();
    /**
     * Taken from the cached ConfigState at construction or started empty; changed by the forced-id
     * methods and written back by persistState.
     */
    private final Set<Long> forcedIds;

    /**
     * Both reflective handles stay null unless initNativeMethods finds the class and both methods;
     * notifyNative does nothing while either is null.
     */
    private Method trackMethod = null;
    private Method participationMethod = null;
    private final boolean nativeEnabled;

    private DeviceInfo deviceInfo;

    /**
     * Fields are assigned first, then the tracker, store listeners and ConfigManager are built,
     * and only at the end does refresh run, since refresh needs configManager, forcedIds and the
     * attribute store to be in place.
     */
    public TestManager(CacheStore cacheStore,
                       EventQueue eventQueue,
                       ConfigStore sessionData,
                       ExperimentStateManager metrics,
                       AttributeStore attributes,
                       FlagStore flags,
                       Store segments,
                       EnrollmentStore enrollmentStore,
                       Apptimize.OnExperimentRunListener experimentRunListener,
                       Apptimize.OnTestRunListener testRunListener,
                       Apptimize.OnTestEnrollmentChangedListener enrollmentListener,
                       List<Apptimize.OnExperimentsProcessedListener> experimentsProcessedListeners,
                       KeyValueStore overrides,
                       String appKey,
                       String environmentKey,
                       String userID,
                       Map<String, Object> initialAttrs,
                       Map<String, Object> initialSegments,
                       Transport uploadTransport,
                       Transport syncTransport,
                       ExtraSource extraSource,
                       Dispatcher dispatcher,
                       Context context,
                       SessionContext sessionContext,
                       DeviceInfo deviceInfo,
                       boolean trackingEnabled,
                       boolean nativeEnabled)
    {
        this.identity = sessionContext.getIdentity();
        this.cacheStore = cacheStore;
        this.eventQueue = eventQueue;
        this.sessionData = sessionData;
        this.metrics = metrics;
        // findTest reads configManager, which is assigned further down, so metrics can only use
        // this lookup once construction has passed that point.
        metrics.tests = this::findTest;
        this.attributes = attributes;
        this.flags = flags;
        this.segments = segments;
        this.enrollmentStore = enrollmentStore;
        this.overrides = overrides;
        this.environmentKey = environmentKey;
        this.currentUserId = userID;
        this.dispatcher = dispatcher;
        this.context = context;
        this.sessionContext = sessionContext;

        this.experimentRunListener = experimentRunListener;
        if (experimentsProcessedListeners != null)
        {
            this.experimentsProcessedListeners.addAll(experimentsProcessedListeners);
        }
        this.testRunListener = testRunListener;
        this.enrollmentListener = enrollmentListener;
        this.trackingEnabled = trackingEnabled;
        // The queue's upload policy follows the tracking switch, so with tracking off events are
        // still queued but the policy is disabled.
        eventQueue.uploadPolicy.enabled = trackingEnabled;

        this.deviceInfo = deviceInfo;
        this.nativeEnabled = nativeEnabled;

        // Asynchronous event recording goes through this executor, built over the shared serial
        // queue, instead of running on the caller's thread.
        executor = new SerialExecutor(ExecutorHolder.serialQueue);

        // Resolved before anything can call notifyNative; a missing native class only leaves both
        // handles null.
        initNativeMethods();

        // The tracker is built with a method of this class that takes an Integer; if the lookup
        // throws NoSuchMethodException the error is logged and construction goes on.
        try {
            tracker = new TrackerBuilder(this)
                .bindMethod(STRINGS[59], TestManager.class.getDeclaredMethod("", Integer.class))
                .build(sessionContext.getSettings());
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.errorTagged(logTag, STRINGS[60], e);
        }

        segments.addListener(new StoreListener(this));
        // Device info, segment-derived info and the caller's extra source are handed to
        // ConfigManager in this order.
        List extraDeviceInfoSources = new ArrayList();
        extraDeviceInfoSources.add(new DeviceInfoSource(deviceInfo));
        extraDeviceInfoSources.add(segments.getDeviceInfoSource());
        extraDeviceInfoSources.add(extraSource);
        this.configManager = new ConfigManager(cacheStore,
                                               uploadTransport,
                                               syncTransport,
                                               extraDeviceInfoSources,
                                               this,
                                               deviceInfo,
                                               flags,
                                               environmentKey,
                                               userID,
                                               appKey,
                                               sessionContext,
                                               segments.getSettings());

        // Registers this manager with the dispatcher before the first refresh can schedule or
        // trigger dispatches.
        dispatcher.addListener(this);

        this.configManager.addCallback(new ConfigRefreshListener(this));

        // Forced ids survive restarts through the cached state; with no cached state the manager
        // starts with an empty, mutable set.
        final ConfigState state = cacheStore.getState();
        if (state != null)
        {
            forcedIds = state.getForcedIds();
            ApptimizeLogger.infoTagged(logTag, STRINGS[58] + forcedIds.toString());
        }
        else
        {
            forcedIds = new HashSet<Long>();
        }

        // The first load uses the initial user attributes and segments given by the caller, so a
        // fresh manager evaluates its configuration against them.
        refresh(initialAttrs, initialSegments);
    }

    // XOR-decodes one entry of the string table
    private static String decode(String encoded)
    {
        // Each character is XORed with one of five fixed keys chosen by its position modulo 5, so
        // the key pattern repeats every five characters; the result is interned so equal entries
        // share one String instance.
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++)
        {
            int key;
            switch (pos % 5)
            {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Sends an unenrollment notice with reason CUSTOMER_USER_ID_CHANGED for every active test in
     * the given configuration; a null configuration sends nothing.
     */
    private void unenrollAllForUserChange(final Configuration inConfig) {
        if (inConfig != null) {
            final Set<Long> activeIds = inConfig.getActiveIds();
            List<LifecycleEvent> tests = inConfig.getAll(activeIds);
            for (LifecycleEvent test : tests) {
                notifyUnenrolled(test, Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED);
            }
        }
    }

    /**
     * Compares two configurations and routes the differences to a DiffCallback bound to this
     * manager; setUserId passes null as the old side.
     */
    void diffConfigs(final Configuration oldConfig, final Configuration newConfig) {
        final DiffCallback callback = new DiffCallback(this);
        Configuration.diffConfigs(oldConfig, newConfig, callback);
    }

    /**
     * Reload entry used at startup and by the forced-id methods; its completion step is a
     * PlaceholderTask.
     */
    private synchronized void refresh(Map<String, Object> initialAttrs,
                                      Map<String, Object> initialSegments) {
        refreshWithCallback(initialAttrs, initialSegments, new PlaceholderTask(this));
    }

    /**
     * Merges the given user attributes and segments into the attribute store, then asks
     * ConfigManager to reload with the current metrics state, forced ids and a fresh snapshot; the
     * completion task gets the old version and whether any attribute changed.
     */
    private synchronized void refreshWithCallback(Map<String, Object> initialAttrs,
                                                  Map<String, Object> initialSegments,
                                                  UiTask doneCallback) {
        // The bitwise OR makes both updates run; with a short-circuit OR the segment update would
        // be skipped whenever the user update reported a change.
        boolean isAttributesChanged = attributes.update(AttributeKey.USER, initialAttrs) |
                attributes.update(AttributeKey.SEGMENT, initialSegments);
        // Captured before the reload so the completion step can compare against the version that
        // was in effect when the reload began.
        ExperimentState oldVersion = metrics.getState();
        configManager.reload(oldVersion, forcedIds, createSnapshot(),
            new CompletionChainTask(this, isAttributesChanged, oldVersion, doneCallback));
    }

    // adopts the current configuration and dispatches when the version moved on or the queue asks for it
    synchronized void applyConfig(boolean attributesChanged, ExperimentState configVersion)
    {
        ApptimizeLogger.verboseTagged(logTag, STRINGS[61]);

        // The enrollment store is brought up to date with the adopted configuration; a null
        // configuration leaves it untouched.
        final Configuration config = getCurrentConfig();
        if (config != null)
        {
            this.enrollmentStore.update(config);
        }

        // Changed attributes can alter which participations apply, so participation records for
        // every active id are rebuilt and replaced in the queue.
        if (attributesChanged) {
            List<Participation> participations = new LinkedList<Participation>();
            for (Long id : getActiveIds()) {
                participations.add(buildParticipation(id));
            }
            eventQueue.updateParticipations(getActiveIds(), participations);
        }

        // Dispatches at once when the configuration version is newer than the last recorded one
        // (for example version 7 against 6) or when the queue reports pending work; otherwise
        // nothing is sent here.
        if (configVersion.getVersion() > metrics.getLastVersion() || eventQueue.needsDispatch())
        {
            dispatcher.dispatchNow();
        }
    }

    /**
     * Hands the event to ConfigManager together with the metrics state, forced ids and a snapshot
     * built under the same lock; no completion task is passed.
     */
    synchronized void recordEvent(ClickEvent eventData, String eventName, String eventType, boolean withTags) {
        if (shutdown)
        {
            return;
        }

        configManager.processEvent(eventData, eventName, eventType, withTags, metrics.getState(), forcedIds,
            createSnapshot(), null);
    }

    /**
     * Runs recordEvent later on the executor instead of the caller's thread.
     */
    void recordEventAsync(final ClickEvent eventData, final String eventName, final String eventType, final boolean withTags) {
        executor.execute(new RecordEventTask(this, eventData, eventName, eventType, withTags));
    }

    /**
     * Same as recordEvent but without the tags flag, and with a UI task that ConfigManager
     * receives to run after processing.
     */
    public synchronized void recordEventWithCallback(ClickEvent eventData,
                                                     String eventName,
                                                     String eventType,
                                                     UiTask postTask) {
        if (shutdown)
        {
            return;
        }

        configManager.processEventWithCallback(eventData,
            eventName,
            eventType,
            metrics.getState(),
            forcedIds,
            createSnapshot(),
            postTask);
    }

    /**
     * Passes a ready payload straight to ConfigManager; does nothing after shutdown.
     */
    public synchronized void submitEvent(ClickEvent clickEvent) {
        if (shutdown)
        {
            return;
        }

        configManager.submit(clickEvent);
    }

    /**
     * Asks ConfigManager to flush its pending work unless the manager is shut down.
     */
    public synchronized void flush() {
        if (shutdown)
        {
            return;
        }

        configManager.flush();
    }

    synchronized void processConfig(boolean attributesChanged, ExperimentState initialVersion)
    {
        // Resetting the per-pass activation set lets activateTest and activateByKey record each
        // test again under the new configuration.
        activeIds.clear();

        // Participations are built for every id ConfigManager reports as active, whether or not
        // they were activated through this manager.
        List<Participation> participations = new LinkedList<Participation>();
        for (Long id : getActiveIds())
        {
            participations.add(buildParticipation(id));
        }

        // With attributes changed the purge gets -1 instead of a real session id; otherwise it
        // gets the current session id, or 0 when no configuration state exists.
        if (attributesChanged)
        {
            eventQueue.purge(-1, getActiveIds(), participations);
        }
        else
        {
            int currentSessionId = getConfig() != null ? getConfig().getPayload().getSessionId() : 0;
            eventQueue.purge(currentSessionId, getActiveIds(), participations);
        }

        // Runs after the purge so the enrollment store reflects the configuration that the purge
        // kept participations for.
        enrollmentStore.update(getCurrentConfig());

        // Metrics entries and snapshots are reset to those of the version captured when the reload
        // started.
        metrics.restore(initialVersion.getEntries(), initialVersion.getSnapshots());

        Map<String, Object> customAttrs;
        // Session attributes come from the override store; if reading it throws a RuntimeException
        // the error is logged locally and an empty map is used, so processing still finishes.
        try
        {
            customAttrs = overrides.getAll();
        }
        catch (RuntimeException e)
        {
            ApptimizeLogger.errorLocalOnly(logTag, STRINGS[56], e);
            customAttrs = new HashMap<String, Object>();
        }

        // Participations are pushed to the queue again only if the session attributes actually
        // changed.
        final boolean sessionAttributesChanged = attributes.update(AttributeKey.SESSION, customAttrs);
        if (sessionAttributesChanged){
            eventQueue.updateParticipations(getActiveIds(), participations);
        }
        // Schedules a dispatch rather than forcing one, unlike applyConfig.
        dispatcher.schedule();

        notifyAsync();
        notifyListeners();
        // Variables are applied in place on the current thread as the last step, after the
        // registration task and listener notifications have been queued.
        new ApplyVariablesTask(variables, true).run();
    }

    /**
     * Submits a registration task to the shared executor so the caller does not wait for it.
     */
    final synchronized void notifyAsync()
    {
        ExecutorHolder.executor.submit(new ScheduleRegistrationTask(this));
    }

    /**
     * Copies the listener list under the lock and posts one task with the copy to the UI thread,
     * so listeners added or removed afterwards do not affect this round.
     */
    final void notifyListeners()
    {
        List<Apptimize.OnExperimentsProcessedListener> listeners;
        synchronized (this)
        {
            listeners = new LinkedList<Apptimize.OnExperimentsProcessedListener>(experimentsProcessedListeners);
        }
        UiThreadRunner.post(new ExperimentsNotifyTask(this, listeners));
    }

    /**
     * The listener is read under the lock, but the test info is built and the task posted outside
     * it; a null listener means no notice.
     */
    private void notifyUnenrolled(final LifecycleEvent test, final Apptimize.UnenrollmentReason reason) {
        Apptimize.OnTestEnrollmentChangedListener listener;
        synchronized (this)
        {
            listener = enrollmentListener;
        }
        if (listener != null) {
            final ApptimizeTestInfo testInfo = buildTestInfo(test);
            UiThreadRunner.post(new UnenrollNotifyTask(this, listener, testInfo, reason));
        }
    }

    /**
     * Mirrors notifyUnenrolled for new enrollments, reading the listener under the lock and
     * posting to the UI thread.
     */
    void notifyEnrolled(final LifecycleEvent test) {
        Apptimize.OnTestEnrollmentChangedListener listener;
        synchronized (this)
        {
            listener = enrollmentListener;
        }
        if (listener != null) {
            final ApptimizeTestInfo testInfo = buildTestInfo(test);
            UiThreadRunner.post(new EnrollmentListenerTask(this, listener, testInfo));
        }
    }

    /**
     * Gathers overrides, attributes, flags, pending actions, segments, device info and the session
     * id into one context; with no configuration state the session id is 0.
     */
    final synchronized EvaluationContext createSnapshot() {
        int currentSessionId = getConfig() != null ? getConfig().getPayload().getSessionId() : 0;
        return new EvaluationContext(overrides,
            getAttributeMap(),
            getAllAttributes(),
            getFlags(),
            getPendingActions(),
            getSegments(),
            deviceInfo.getInfo(),
            currentSessionId);
    }

    /**
     * Each forced-id change reloads with empty attribute maps, so only the forced set differs, and
     * then writes the set to the cache.
     */
    public synchronized void addForcedId(Long forcedId) {
        if (shutdown)
        {
            return;
        }

        // Adding an id that is already present leaves the set unchanged but still reloads and
        // persists.
        forcedIds.add(forcedId);
        refresh(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        persistState();
    }

    public synchronized void removeForcedId(Long forcedId) {
        if (shutdown)
        {
            return;
        }

        // Removing an absent id is a no-op on the set but still triggers the reload and
        // persistence.
        forcedIds.remove(forcedId);
        refresh(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        persistState();
    }

    public synchronized void clearForcedIds() {
        if (shutdown)
        {
            return;
        }

        forcedIds.clear();
        refresh(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        persistState();
    }


    public synchronized void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    public synchronized void addObserver(ExperimentObserver observer) {
        observers.add(observer);
    }

    /**
     * Writes forced ids into a copy of the cached state obtained through withForcedIds and saves
     * it.
     */
    public synchronized void persistState() {
        if (shutdown)
        {
            return;
        }

        final ConfigState state = cacheStore.getState();

        // Without a cached state there is nothing to attach the ids to, so the error is logged and
        // the ids stay only in memory.
        if (state == null)
        {
            ApptimizeLogger.errorTagged(logTag, STRINGS[15]);
            return;
        }

        final ConfigState forcedState = state.withForcedIds(forcedIds);

        cacheStore.save(forcedState);
    }

    /**
     * Stores the identity's current user id into the cached state; like persistState it only logs
     * when no state is cached.
     */
    public synchronized void persistCurrentUser() {
        if (shutdown) {
            return;
        }
        final ConfigState state = cacheStore.getState();

        if (state == null) {
            ApptimizeLogger.errorTagged(logTag, STRINGS[57]);
            return;
        }

        final ConfigState newState = state.withUserId(identity.getUserId());

        cacheStore.save(newState);

    }

    /**
     * Returns the cached state's version, or null when no state has been cached yet.
     */
    public synchronized Long getLatestVersion() {
        final ConfigState state = cacheStore.getState();
        return state != null ? state.getVersion() : null;
    }

    // bound to the tracker in the constructor
    private void onMeasurementBatch(Integer measurements) {
        ApptimizeLogger.debugLocalOnly(logTag, STRINGS[6] + measurements);
        // With counting off, the batch is handed to the tracker as one record; with counting on it
        // is added to the running total.
        if (!sessionContext.getSettings().isCountingEnabled()) {
            tracker.record(STRINGS[8], measurements);
        } else {
            accumulated += measurements;
            ApptimizeLogger.debugLocalOnly(logTag, STRINGS[7] + accumulated);
            // An upload is scheduled only when the running total lands exactly on zero, for
            // example a total of 5 followed by a batch of -5.
            if (accumulated == 0) {
                synchronized (this) {
                    configManager.scheduleUpload();
                }
            }
        }
    }

    /**
     * Registers a callback bound to this manager; unlike most mutators it does not check the
     * shutdown flag.
     */
    public void registerCallback(CallbackRegistry registry) {
        registry.register(new RegistrationCallback(this));
    }

    /**
     * Adds each screen key to the queue one by one; not synchronized, it relies on the queue for
     * thread handling.
     */
    public void addEvents(List<ScreenKey> events) {
        if (shutdown)
        {
            return;
        }

        eventQueue.enqueueAll(events);
    }

    /**
     * Like addEvents, but passes the whole list to the queue as one batch.
     */
    public void addEventsBatch(List<ScreenKey> events) {
        if (shutdown)
        {
            return;
        }

        eventQueue.enqueueBatch(events);
    }

    /**
     * Edit variables take precedence over the configuration's own variables; the lookup runs under
     * the lock and observers are told afterwards.
     */
    public Variable getVariable(String key) {
        if (shutdown)
        {
            return null;
        }

        // Set only when a configuration exists and maps the key to a test id, which decides
        // whether observers are notified in the finally block.
        Long activeId = null;
        try
        {
            synchronized (this)
            {
                // Get the current config
                final Configuration config = getCurrentConfig();
                if (config != null)
                {
                    activeId = config.getTestIdsByKey().get(key);

                    // An edit variable is returned at once, without the debug log used for plain
                    // variables.
                    final Variable editVar = config.getEditVariables().get(key);
                    if (editVar != null)
                    {
                        return editVar;
                    }

                    // Plain variables are logged differently depending on whether they are
                    // DefaultVariable instances, then returned.
                    final Variable var = config.getVariables().get(key);
                    if (var != null)
                    {
                        if (var instanceof DefaultVariable)
                        {
                            ApptimizeLogger.debugTagged(logTag, STRINGS[35] + TextEvent.format(key) + STRINGS[33]);
                        }
                        else
                        {
                            ApptimizeLogger.debugTagged(logTag, STRINGS[34] + TextEvent.format(key) + STRINGS[32]);
                        }
                        return var;
                    }
                    else
                    {
                        return null;
                    }
                }
                return null;
            }
        }
        finally
        {
            // Runs on every return path, including a null result, as long as the key mapped to a
            // test id; it runs after the synchronized block has been left.
            if (activeId != null)
            {
                notifyExperimentUnenrolled(activeId);
            }
        }
    }

    /**
     * Calls onActivated with the id on each registered observer in turn, on the calling thread.
     */
    private void notifyExperimentUnenrolled(long activeId){
        for (ExperimentObserver observer : observers){
            observer.onActivated(activeId);
        }
    }

    /**
     * Passes the event name, type and properties map to each observer's onTracked.
     */
    private void notifyTracked(String eventName, EventType eventType, Map<String, Object> properties){
        for (ExperimentObserver observer : observers){
            observer.onTracked(eventName, eventType, properties);
        }
    }

    /**
     * Reports a test run to the native interface (on change) and to the experiment and test run
     * listeners on the UI thread.
     * @param testId
     * @param isChange
     */
    private void notifyEnrollmentChange(final Long testId, final boolean isChange) {
        // Configuration and listeners are read under the lock so the posted tasks work with one
        // consistent view.
        final Configuration config;
        final Apptimize.OnExperimentRunListener changedListener;
        final Apptimize.OnTestRunListener trackListener;
        final LifecycleEvent event;
        synchronized (this)
        {
            config = getCurrentConfig();
            if (config == null)
            {
                return;
            }
            changedListener = experimentRunListener;
            trackListener = testRunListener;
            final ExperimentPayload payload = config.getState().getPayload();
            // Only a ClickEvent payload carries tests; any other payload type ends the report
            // here.
            if (payload instanceof ClickEvent)
            {
                event = ((ClickEvent) payload).getTest(testId);
                // The native interface is told only about changes, and this call happens while the
                // instance lock is still held.
                if (isChange)
                {
                    notifyNative(event);
                }
            }
            else
            {
                return;
            }
        }
        // A test id that the payload does not contain produces no notifications.
        if (event == null)
        {
            return;
        }
        TraceLogger.log(STRINGS[63] + isChange + STRINGS[62] + (changedListener != null ? STRINGS[65] : STRINGS[64]) + " " + event.getTestId() + "" + event.getTestName() + "" + event.getVariantName());
        // Each listener gets its own UI-thread task; the test-run listener receives a test info
        // built outside the lock.
        if (changedListener != null) {
            UiThreadRunner.post(new RunListenerNotifyTask(this, changedListener, event, isChange));
        }
        if (null != trackListener)
        {
            ApptimizeTestInfo testInfo = buildTestInfo(event);
            UiThreadRunner.post(new FirstRunNotifyTask(this, trackListener, testInfo, isChange));
        }
    }

    /**
     * Activates the test mapped to a variable key, but only when that key is among the
     * configuration's edit variables.
     */
    public synchronized void activateByKey(String key) {
        if (shutdown)
        {
            return;
        }

        final Configuration config = getCurrentConfig();

        if (config == null)
        {
            return;
        }

        // Keys without a test id, or ids with no test in the current state, end the call without
        // side effects.
        final Long id = config.getTestIdsByKey().get(key);

        if (id == null)
        {
            return;
        }

        final LifecycleEvent test = findTest(id);

        if (test == null) {
            return;
        }

        if (config.getEditVariables().containsKey(key))
        {
            // Enrollment and the run notice happen before the duplicate check, so every call
            // reports, while the later steps run once per processing pass.
            final boolean activated = enrollmentStore.enroll(id, test.getVariantId());
            notifyEnrollmentChange(id, activated);
            // A false result means this id was already activated in the current pass, so
            // participation, exposure and scheduling are not repeated.
            if (!activeIds.add(id))
            {
                return;
            }
            if (TraceLogger.current != null)
            {
                TraceLogger.log(STRINGS[5] + id + "" + test.getTestName() + "" + test.getVariantName());
            }

            // Marks metrics, records participation and exposure, then schedules a dispatch.
            metrics.markActivated(id);

            eventQueue.addParticipation(buildParticipation(id));

            recordExposure(id);

            dispatcher.schedule();
        }
    }

    /**
     * Prefers ConfigManager's state and falls back to the current configuration's state; a missing
     * state or a payload that is not a ClickEvent gives null.
     */
    private LifecycleEvent findTest(long testId) {
        ConfigState state = configManager.getState();
        if (state == null)
        {
            state = getCurrentConfig().getState();
            if (state == null)
            {
                return null;
            }
        }
        final ExperimentPayload payload = state.getPayload();

        if (payload instanceof ClickEvent)
        {
            return ((ClickEvent) payload).getTest(testId);
        }
        return null;
    }

    /**
     * A test that cannot be found still yields a participation, with -1 as both version and
     * variant, so callers always get one record per id.
     */
    Participation buildParticipation(long testId) {
        final LifecycleEvent test = findTest(testId);
        if (test == null)
        {
            return new Participation(testId, -1L, -1L);
        }
        else
        {
            return new Participation(test.getTestId(), test.getVersion(), test.getVariantId());
        }
    }

    /**
     * Writes exposure attributes under a key built from test id and version and one built from
     * group id and version; a variant id of -1 skips recording.
     */
    private void recordExposure(long id) {
        final LifecycleEvent test = findTest(id);
        if (test == null) {
            return;
        }
        int variantId = test.getVariantId();
        if (variantId != -1) {

            String testKey = "" + id + "" + test.getVersion();
            String variantKey = "" + test.getGroupId() + "" + test.getVersion();

            // Both keys are written when either is missing; when both exist only a log line is
            // written.
            if (attributes.get(AttributeKey.EXPOSURE, testKey) == null
                    || attributes.get(AttributeKey.EXPOSURE, variantKey) == null) {
                ApptimizeLogger.verboseTagged(logTag, STRINGS[40] + testKey + STRINGS[38] + variantKey + STRINGS[39] + String.valueOf(test.getVariantId()));
                // setAttribute goes through updateAttributes, where the EXPOSURE category does not
                // start a reload.
                setAttribute(AttributeKey.EXPOSURE, testKey, variantId);
                setAttribute(AttributeKey.EXPOSURE, variantKey, variantId);
            } else {
                ApptimizeLogger.verboseTagged(logTag, STRINGS[37]);
            }
        }
    }

    /**
     * Returns with only a debug log after shutdown; otherwise records the activation once per
     * processing pass.
     */
    public void activateTest(long id) {
        if (shutdown)
        {
            DebugLogger.logMessage(STRINGS[54] + id);
            return;
        }

        DebugLogger.logMessage(STRINGS[53] + id);

        // The add decides ownership of this pass's activation; a repeat call only re-sends a
        // non-change run notice when the id is still active in ConfigManager.
        synchronized (this) {
            if (!activeIds.add(id)) {
                DebugLogger.logValue(STRINGS[52], id);
                if (getActiveIds().contains(id)) {
                    DebugLogger.logValue(STRINGS[51], id);
                    notifyEnrollmentChange(id, false);
                }
                // This early return leaves before the try block, so repeat activations do not
                // notify observers.
                return;
            }
        }
        try
        {
            synchronized (this)
            {
                metrics.markActivated(id);
                // An id that is not active in the current configuration is still marked in
                // metrics, but gets no participation, enrollment or exposure.
                if (getActiveIds().contains(id)) {
                    DebugLogger.logValue(STRINGS[55], id);
                    eventQueue.addParticipation(buildParticipation(id));
                    final LifecycleEvent test = findTest(id);
                    // Without a test in the current state the enrollment is treated as unchanged.
                    final boolean isActivated = test != null ? enrollmentStore.enroll(id, test.getVariantId()) : false;
                    notifyEnrollmentChange(id, isActivated);
                    recordExposure(id);
                }
                dispatcher.schedule();
            }
        }
        finally
        {
            // Observers are told even if a step above throws, after the lock has been released.
            notifyExperimentUnenrolled(id);
        }
    }


    // Track

    public void trackValue(String eventKey, double value) {
        if (shutdown)
        {
            return;
        }

        synchronized (this)
        {
            // The value is added to metrics and also queued as an event whose properties hold the
            // value.
            metrics.addValue(eventKey, value);

            final Map<String, Object> properties = new HashMap<String, Object>();
            properties.put(STRINGS[66], value);

            eventQueue.addEvent(eventKey, EventType.EVENT, properties);
            notifyTracked(eventKey, EventType.EVENT, properties);
            dispatcher.schedule();
        }
    }

    public void trackSimpleEvent(String eventKey) {
        if (shutdown)
        {
            return;
        }

        synchronized (this)
        {
            // A simple event counts as a value of 1.0 and is queued with an empty properties map.
            metrics.addValue(eventKey, 1.0);

            final Map<String, Object> properties = new HashMap<String, Object>();

            eventQueue.addEvent(eventKey, EventType.EVENT, properties);
            notifyTracked(eventKey, EventType.EVENT, properties);
            dispatcher.schedule();
        }
    }

    public void trackEventWithMap(String eventName, EventType eventType, Map<String, Object> properties) {
        if (shutdown)
        {
            return;
        }

        if (TraceLogger.current != null) {
            TraceLogger.log(STRINGS[68] + eventType + STRINGS[69] + (eventName == null ? STRINGS[70] : eventName) + "");
        }

        // The trace log runs first, so a null name is still traced before the NullPointerException
        // is thrown.
        if (eventName == null) {
            throw new NullPointerException(STRINGS[67]);
        }

        // Observers are told before the lock is taken, so they run even if queueing later fails.
        notifyTracked(eventName, eventType, properties);

        synchronized (this) {

            // INTERNAL and SYSTEM events are queued but not counted; others are counted under the
            // type's prefix plus the name built from their tags.
            if (eventType != EventType.INTERNAL && eventType != EventType.SYSTEM) {
                metrics.addValue(eventType.getV3Prefix() + buildEventName(eventName, eventType, properties), 1.0);
            }

            eventQueue.addEvent(eventName, eventType, properties);
            dispatcher.schedule();
        }
    }

    /**
     * For the two tag-bearing event types, joins selected tag values into a single name.
     * Other event types keep their own name.
     */
    private static String buildEventName(String eventName, EventType eventType, Map<String, Object> tags) {
        // Parts are joined only when earlier parts produced text, so separators never lead; a null
        // tag map for these two types throws NullPointerException.
        if (eventType == EventType.SCREEN || eventType == EventType.VIEW) {
            String group = "";
            if (tags.containsKey(STRINGS[29])) {
                group += tags.get(STRINGS[23]);
            }
            // One tag decides which of two alternative parts is appended; a tag value matching
            // neither adds nothing.
            if (STRINGS[27].equals(tags.get(STRINGS[22]))) {
                if (tags.containsKey(STRINGS[26])) {
                    if (group.length() > 0) group += STRINGS[24];
                    group += tags.get(STRINGS[17]);
                }
            } else if (STRINGS[21].equals(tags.get(STRINGS[16]))) {
                if (tags.containsKey(STRINGS[30])) {
                    if (group.length() > 0) group += STRINGS[31];
                    group += tags.get(STRINGS[18]);
                }
            }

            // The final part gets a separator and wrapping when earlier parts exist, otherwise it
            // is appended alone.
            if (tags.containsKey(STRINGS[28])) {
                if (group.length() > 0) {
                    group += STRINGS[19] + tags.get(STRINGS[20]) + "";
                } else {
                    group += tags.get(STRINGS[25]);
                }
            }

            return group;
        } else {
            return eventName;
        }
    }

    /**
     * Queues attributes under the conversion key and schedules a dispatch; no metric is updated.
     */
    public void trackAttributes(String conversionKey, Map<String, Object> properties) {
        if (shutdown)
        {
            return;
        }

        synchronized (this)
        {
            eventQueue.addAttributes(conversionKey, properties);
            dispatcher.schedule();
        }
    }


    // Log

    public void logEvent(String event) {
        if (shutdown)
        {
            return;
        }

        // Observers are told outside the lock; the event then counts as 1.0 in metrics and is
        // queued with the same empty map.
        final Map<String, Object> properties = new HashMap<String, Object>();
        notifyTracked(event, EventType.EVENT, properties);

        synchronized (this)
        {
            metrics.addValue(event, 1.0);

            eventQueue.addEvent(event, EventType.EVENT, properties);
            dispatcher.schedule();
        }
    }

    public void updateValue(String key, double value) {
        if (shutdown)
        {
            return;
        }

        synchronized (this)
        {
            // Unlike trackValue, the metric is set to the value rather than added to it.
            metrics.setValue(key, value);

            final Map<String, Object> properties = new HashMap<String, Object>();
            properties.put(STRINGS[36], value);

            eventQueue.addEvent(key, EventType.EVENT, properties);
            notifyTracked(key, EventType.EVENT, properties);
            dispatcher.schedule();
        }
    }

    // Upload data

    public void uploadData() {
        if (shutdown)
        {
            return;
        }

        // Everything the upload needs is captured under the lock, so the network call below runs
        // without holding it.
        final List uploads;
        final List events;
        final long trackedMeasurements;
        ConfigState configToSend;
        ExperimentState version;
        Map<String, Object> sessionAttrs;
        Map<String, Object> attrs;

        synchronized (this)
        {
            configToSend = configManager.getState();
            if (configToSend == null)
            {
                ApptimizeLogger.info(logTag, STRINGS[1]);
                return;
            }

            version = metrics.getState();
            sessionAttrs = attributes.getSessionAttributes();
            attrs = attributes.getAttributes();
            trackedMeasurements = metrics.getLastVersion();
            events = eventQueue.getPending();
            uploads = configToSend.getPayload().getUploadTargets();

            // A state without upload targets ends the upload after a log line; nothing is sent and
            // no event is confirmed.
            if (uploads == null || uploads.size() == 0)
            {
                ApptimizeLogger.info(logTag, STRINGS[2]);
                return;
            }
        }

        // Runs outside the lock; the current configuration is read again here and may be newer
        // than the captured state.
        HttpURLConnection conn = dispatcher.upload(uploads,
                configToSend,
                version,
                sessionAttrs,
                attrs,
                trackedMeasurements,
                events,
                getCurrentConfig());

        // Only a returned connection counts as success: metrics move to the captured version and
        // the sent events are confirmed; a null connection leaves both for a later try.
        if (conn != null)
        {
            this.metrics.update(version);
            eventQueue.confirmUploaded(events, conn);
        }
    }


    // Shutdown

    public synchronized void shutdownManager() {
        // The flag is set before the queue is closed, metrics are reset and the dispatcher stops,
        // so later calls see it and back out.
        shutdown = true;
        eventQueue.close();
        metrics.reset();
        dispatcher.stop();
    }

    /**
     * Returns a new empty list when shut down or without a configuration; otherwise the
     * configuration's own list.
     */
    public synchronized List<LifecycleEvent> getExperiments() {
        if (shutdown)
        {
            return new ArrayList<LifecycleEvent>();
        }

        final Configuration config = configManager.getConfiguration();
        if (config == null)
        {
            return new ArrayList<LifecycleEvent>();
        }

        return config.getExperiments();
    }

    public synchronized ConfigState getConfig() {
        return configManager.getState();
    }

    public synchronized void setAttributes(Map<String, Object> attributesMap) {
        updateAttributes(AttributeKey.USER, attributesMap);
    }

    public synchronized Object getAttribute(AttributeKey key, String name) {
        return attributes.get(key, name);
    }

    /**
     * Wraps the single pair in a one-entry map so it goes through the same change check as bulk
     * updates.
     */
    public synchronized void setAttribute(AttributeKey key, String name, Object value) {
        updateAttributes(key, new SingleEntryMap(this, name, value));
    }

    public synchronized void updateAttributes(AttributeKey key, Map<String, Object> attrs) {
        if (shutdown)
        {
            return;
        }

        // The store reports whether anything changed; unchanged values never trigger a reload.
        boolean attrsChanged = attributes.update(key, attrs);

        // exposure records do not trigger a reload
        if (attrsChanged && key != AttributeKey.EXPOSURE) {
            refreshAfterAttributeChange(STRINGS[0]);
        }
    }

    public synchronized void clearAttribute(AttributeKey key) {
        clearAttributes(Arrays.asList(key));
    }

    /**
     * Clears each listed category and then always reloads, even if the categories were already
     * empty.
     */
    public synchronized void clearAttributes(List<AttributeKey> keysToClear) {
        if (shutdown)
        {
            return;
        }
        for (AttributeKey key : keysToClear) {
            attributes.clear(key);
        }
        refreshAfterAttributeChange(STRINGS[71]);
    }

    /**
     * A reload after an attribute change only happens when a state with a ClickEvent payload
     * exists; the given string is handed to the debug task for logging.
     */
    private synchronized void refreshAfterAttributeChange(final String key) {
        final ConfigState oldState = configManager.getState();
        if (oldState == null || !(oldState.getPayload() instanceof ClickEvent)) {
            return;
        } else {
            refreshWithCallback(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap(), new DebugLogRefreshTask(this, key));
        }
    }

    private synchronized void initNativeMethods(){
        try{
            // Looks up the native class and its two static methods by reflection; a missing class
            // is logged at info level, a missing method as a warning.
            Class<?> nativeClass = Class.forName(STRINGS[42]);
            trackMethod = nativeClass.getDeclaredMethod(STRINGS[45], String.class, Map.class);
            participationMethod = nativeClass.getDeclaredMethod(STRINGS[43], String.class, String[].class);
            ApptimizeLogger.infoTagged(logTag, STRINGS[41]);
        }catch (ClassNotFoundException e) {
            ApptimizeLogger.infoTagged(logTag, STRINGS[44]);
        }catch (NoSuchMethodException e) {
            ApptimizeLogger.warningTagged(logTag, STRINGS[46]);
        }
    }

    public synchronized void notifyNative(LifecycleEvent event){
        // All three conditions must hold; otherwise the call is silently skipped.
        if(trackMethod != null && participationMethod != null && nativeEnabled){
            try{
                String eventName = STRINGS[11];
                String key = event.getTestName();
                String value = event.getVariantName();

                final Map<String, Object> evtProps = new HashMap<String, Object>();
                evtProps.put(STRINGS[14], event.getTestName());
                evtProps.put(STRINGS[10], event.getVariantName());
                evtProps.put(STRINGS[13], key + "" + value);

                // Invoked with a null receiver, so the native methods are treated as static; the
                // event carries test name, variant name and a value built from both.
                trackMethod.invoke(null, eventName, evtProps);

                // report all experiment participation every time
                Map<String, ApptimizeTestInfo> testInfos = getTestInfos();
                List<String> experimentParticipation = new ArrayList<String>();
                for (String testName: testInfos.keySet()) {
                    ApptimizeTestInfo testInfo = testInfos.get(testName);
                    if (testInfo.userHasParticipated()) {
                        experimentParticipation.add(testInfo.getTestName() + "" + testInfo.getEnrolledVariantName());
                    }
                }
                // Sends the names of every participated test, not only the one that just changed,
                // so the native side always gets the full list.
                participationMethod.invoke(null, eventName, experimentParticipation.toArray(new String[experimentParticipation.size()]));
            } catch (IllegalAccessException e){
                ApptimizeLogger.warningTagged(logTag, STRINGS[12]);
            } catch (InvocationTargetException e) {
                ApptimizeLogger.warningTagged(logTag, STRINGS[9]);
            }
        }
    }

    /**
     * Static helper that reads one attribute category from any store without a manager instance.
     */
    static public Map<String, Object> getAttributesStatic(AttributeStore attributeStore, AttributeKey key) {
        return attributeStore.getAll(key);
    }

    /**
     * Dates are created only when the times exist; the start time comes from the enrollment
     * store's map and is null when the test has none.
     */
    private ApptimizeTestInfo buildTestInfo(LifecycleEvent test) {
        Long testId = test.getTestId();
        Date enrolledTime = null;
        if (test.getEnrolledTime() != null) {
            enrolledTime = new Date(test.getEnrolledTime());
        }
        Date testStartTime = null;
        Map<Long, Long> startTimes = enrollmentStore.getStartTimes();
        if (startTimes.containsKey(testId)) {
            testStartTime = new Date(startTimes.get(testId));
        }
        // Built with the same expression as recordExposure's test key, so the exposure stored
        // there is found here; a missing entry counts as 0.
        String testVariantKey = "" + testId + "" + test.getVersion();
        Integer previousParticipation = (Integer) attributes.get(AttributeKey.EXPOSURE, testVariantKey);
        if (previousParticipation == null) {
            previousParticipation = 0;
        }
        return new ApptimizeTestInfo(test.getTestName(),
                test.getGroupId(),
                test.getTestLabel(),
                test.getVariantName(),
                testId,
                enrolledTime,
                testStartTime,
                enrollmentStore.getParticipation(testId.longValue()),
                test.getVersion(),
                test.getVariantId(),
                previousParticipation,
                getUserId(),
                getEnvironmentKey());
    }

    /**
     * Builds test infos for ids active in ConfigManager, keyed by test name, so two tests with the
     * same name keep only the last one.
     */
    public synchronized Map<String, ApptimizeTestInfo> getTestInfos() {
        final Map<String, ApptimizeTestInfo> map = new HashMap<String, ApptimizeTestInfo>();
        final ConfigState state = configManager.getState();
        if (state == null)
        {
            return Collections.unmodifiableMap(map);
        }
        final ExperimentPayload payload = state.getPayload();
        if (!(payload instanceof ClickEvent))
        {
            return Collections.unmodifiableMap(map);
        }

        final ClickEvent clickEvent = (ClickEvent) payload;
        for (final Long active : getActiveIds())
        {
            final LifecycleEvent test = clickEvent.getTest(active);

            // An active id without a test in the payload is logged and skipped instead of failing
            // the whole map.
            if (test == null)
            {
                ApptimizeLogger.warningTagged(logTag, STRINGS[4] + active + STRINGS[3]);
                continue;
            }

            final ApptimizeTestInfo testInfo = buildTestInfo(test);
            map.put(test.getTestName(), testInfo);
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Lists every test in the payload, not only active ones, each as an unmodifiable map of id,
     * variant name, group id and test name.
     */
    public synchronized Map<Long, Map<String, Object>> getExperimentDetails() {
        final Map<Long, Map<String, Object>> result = new HashMap<Long, Map<String, Object>>();
        final ConfigState state = configManager.getState();
        if (state == null)
            return Collections.unmodifiableMap(result);
        final ExperimentPayload payload = state.getPayload();
        if (!(payload instanceof ClickEvent))
            return Collections.unmodifiableMap(result);
        final ClickEvent active = (ClickEvent) payload;
        for (final LifecycleEvent test : active.getTests())
        {
            final Map<String, Object> cache = new HashMap<String, Object>();
            cache.put(STRINGS[50], test.getTestId());
            cache.put(STRINGS[47], test.getVariantName());
            cache.put(STRINGS[48], test.getGroupId());
            cache.put(STRINGS[49], test.getTestName());
            result.put(test.getTestId(), Collections.unmodifiableMap(cache));
        }
        return Collections.unmodifiableMap(result);
    }

    public synchronized void setUserId(final String newUserId) {
        // Only an actual change of id does anything; setting the same id again is a no-op.
        if (!EqualityHelper.areEqual(currentUserId, newUserId)) {
            final Configuration inConfig = getCurrentConfig();
            // Unenrollment notices are built from the configuration loaded for the old user,
            // before the id is replaced.
            unenrollAllForUserChange(inConfig);
            currentUserId = newUserId;
            eventQueue.setUserId(newUserId);
            configManager.setUserId(newUserId);
            // Clearing the user-scoped categories triggers a reload through clearAttributes,
            // unless the manager is shut down.
            clearAttributes(Arrays.asList(new AttributeKey[]{AttributeKey.USER, AttributeKey.USER_PROFILE,
                    AttributeKey.USER_PROPERTIES, AttributeKey.USER_HISTORY, AttributeKey.USER_STATE}));
            // The current configuration is compared against null, so the diff callback sees its
            // contents as newly present for the new user.
            diffConfigs(null, configManager.getConfiguration());
        }
    }

    public String getUserId(){
        return currentUserId;
    }

    public String getEnvironmentKey(){
        return environmentKey;
    }

    public synchronized void setExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        experimentRunListener = listener;
    }

    public synchronized void setTestRunListener(Apptimize.OnTestRunListener listener) {
        testRunListener = listener;
    }

    public synchronized void setEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        enrollmentListener = listener;
    }

    public synchronized void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        experimentsProcessedListeners.add(listener);
    }

    public synchronized void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        experimentsProcessedListeners.remove(listener);
    }

    /**
     * Active ids come from ConfigManager, not from the per-pass activeIds set.
     */
    final synchronized Set<Long> getActiveIds() {
        return configManager.getActiveIds();
    }

    public synchronized KeyValueStore getOverrides() {
        return overrides;
    }

    public synchronized Configuration getCurrentConfig() {
        return configManager.getConfiguration();
    }

    public synchronized Map<String, Object> getAttributeMap() {
        return Collections.unmodifiableMap(attributes.getAttributes());
    }

    public synchronized Map<String, Object> getAllAttributes() {
        return attributes.getAllAttributes();
    }

    public synchronized Map<String, Object> getAttributesFor(AttributeQuery query) {
        return attributes.query(query);
    }

    public synchronized Map<String, Object> getAttributesOf(AttributeKey attribute) {
        return attributes.getAll(attribute);
    }

    public synchronized Map<String, Boolean> getFlags() {
        return Collections.unmodifiableMap(flags.getAll());
    }

    /**
     * Segments are read through a snapshot accessor and returned as an unmodifiable view.
     */
    public synchronized Map<String, Set<String>> getSegments() {
        return Collections.unmodifiableMap(new SnapshotAccessor(segments).getSnapshot());
    }

    /**
     * Returns an unmodifiable view of the session data entries, which createSnapshot passes on as
     * pending actions.
     */
    public synchronized List<Map<String, Object>> getPendingActions() {
        return Collections.unmodifiableList(sessionData.getEntries());
    }

}
