/*
 * Static entry point of the SDK, with all state kept in static fields. setup does a short
 * synchronous part on the caller thread and then posts start and a metadata wait task to
 * TaskDispatcher. start builds the TestManager, ServerSyncManager, ExperimentManager and
 * ActivityTracker, then fetches metadata and registers the GUID on a background executor. The
 * public calls read listenerHub: until start assigns it, they return defaults or null, run the
 * baseline, or do nothing. That means setup must come first, and results only change once start
 * has finished.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class Apptimize {
    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);

        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, IsFirstTestRun isFirstTestRun);
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String testName, String variantName, boolean firstRun);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public enum IsFirstTestRun {
        YES, NO
    }

    public enum UnenrollmentReason {
        CUSTOMER_USER_ID_CHANGED
    }

    static int controlFlag;
    static final String logTag = Apptimize.class.getSimpleName();
    /**
     * Created in setup and passed to most managers built in start.
     */
    static SessionContext core;
    static SdkCache settings;
    /**
     * Assigned near the end of start; a non-null value is what the public calls test to see
     * whether the SDK is running.
     */
    static ExperimentManager listenerHub;
    /**
     * The same list object is handed to TestManager in start.
     */
    static final List<OnExperimentsProcessedListener> listeners = new ArrayList<OnExperimentsProcessedListener>();
    static OnTestEnrollmentChangedListener enrollmentListener;
    static OnExperimentRunListener experimentRunListener;
    static OnTestRunListener testRunListener;
    /**
     * Count of one; start counts it down when configManager is null, so anything awaiting it is
     * not blocked.
     */
    static CountDownLatch metadataLatch = new CountDownLatch(1);
    static Map primaryModeCache;
    static Map secondaryModeCache;
    static boolean currentMode;
    static ProviderFactory provider;
    static MetaDataManager configManager;
    static ApptimizeOptions options;
    static EventQueue eventQueue;
    static EventForwarder lifecycleHooks;
    static ClientConfig messengerSource;
    /**
     * Guarded by synchronizing on the map itself in setUserAttributes.
     */
    static final Map<String, Object> pendingAttributes = new HashMap<String, Object>();
    /**
     * start hands TestManager a copy, so later changes here are not seen by that manager.
     */
    static final Map<String, Object> storedAttributes = new HashMap<String, Object>();
    /**
     * volatile so a disable on one thread is seen by canStart on any other.
     */
    private static volatile boolean disabled;

    static void disable() {
        disabled = true;
    }

    static boolean canStart() {
        return !disabled;
    }

    static void onLoggingEnabled() {
        ApptimizeLogger.setLevel(ApptimizeOptions.LogLevel.VERBOSE);
    }

    static void logMessage(String message) {
        ApptimizeLogger.infoTagged(logTag, message);
    }

    /**
     * Synchronized lazy creation: the ClientConfig is built once on the WorkerThread looper and
     * then reused.
     */
    static synchronized ClientConfig getMessengerSource() {
        if (messengerSource == null) {
            messengerSource = new ClientConfig(WorkerThread.getInstance().getLooper(), true);
        }
        return messengerSource;
    }

    public static void setup(Context context, final String appKey, Properties properties, ApptimizeOptions options) {
        // Null properties or options are replaced with empty ones, so later steps never see null.
        final Properties props = properties == null ? new Properties() : properties;
        ExperimentManager.validateProperties(props);
        final ApptimizeOptions opts = options == null ? new ApptimizeOptions() : options;
        // Stored first so the fetch tasks built by the public getters read these options.
        Apptimize.options = opts;
        // A null level leaves the logger as it is. The logging-property check runs after this, so
        // with WARNING here and logging on in the properties, the level ends as VERBOSE.
        if (opts.getLogLevel() != null) {
            ApptimizeLogger.setLevel(opts.getLogLevel());
        }
        if (ExperimentManager.isLoggingEnabled(props)) {
            onLoggingEnabled();
        }
        // Only the application context is kept for the posted start; the caller's context still
        // goes to ConfigurationLoader.
        final Context app = context.getApplicationContext();
        // Saves the caller's thread policy and swaps in another for the synchronous steps; the
        // finally restores it even if a step throws.
        StrictMode.ThreadPolicy policy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(StrictModePolicies.permitUnbufferedIo());
        try {
            core = new EnvironmentFactory().get();
            ExceptionFormatter.setCacheDir(ImageLoader.cacheDir(app));
            settings = new SdkCache(app, core, true, false);
            DebugLogger.init(core, app);
            DebugLogger.enable();
            if (BuildFlags.enabled) {
                TraceLogger.getInstance(app);
            }
            RolloutManager.assignBucket(app, appKey, new RolloutChecker(app));
            TaskDispatcher.runNow(new ConfigurationLoader(props, context));
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
        // start runs later on the dispatcher, so setup returns before any manager exists and
        // isReady is false until then.
        TaskDispatcher.postAsync(new UiTask() {
            @Override
            public void run() {
                start(app, appKey, props, opts);
            }
        });
        // The wait task gets the options and the time setup posted it.
        TaskDispatcher.postAsync(new MetadataWaitTask(new MetadataWaiter(opts, new Exception("")), System.currentTimeMillis()));
    }

    // Runs on the dispatcher after SdkInitializer: builds the managers and starts the metadata fetch.
    static void start(Context app, final String appKey, Properties properties, ApptimizeOptions options) {
        if (configManager == null) {
            metadataLatch.countDown();
            return;
        }
        // One server address serves the Dispatchers, ServerSyncManager, the metadata fetch and the
        // GUID ApiClient.
        final String server = ExperimentManager.getRawValue(properties);
        ThreadScheduler primary = new ThreadScheduler("");
        ThreadScheduler secondary = new ThreadScheduler("");
        ExperimentManager.initializeAll(primary, secondary, app, core);
        // Three separate FileWatcher instances all use the "state" name; the user attributes are
        // copied at this moment.
        TestManager testManager = new TestManager(new CacheStore(new FileWatcher(app, "state"), core), eventQueue,
                new ConfigStore(new FileWatcher(app, "state"), core), core.getChannel().call(() -> new ExperimentStateManager(new FileWatcher(app, "state"), core)), new AttributeStore(), new FlagStore(),
                new Store(core.getSettings()), new EnrollmentStore(), experimentRunListener, testRunListener, enrollmentListener, listeners, null, appKey,
                DeviceUtils.getInstallId(app, core), DeviceUtils.getStoredKey(app), new HashMap<String, Object>(storedAttributes),
                new HashMap<String, Object>(), null, null, null, new Dispatcher(server, new UriConnectionFactory(new ConnectionProvider())), app, core,
                new DeviceInfo(EvaluationMode.DEFAULT), true, false);
        ServerSyncManager sync = new ServerSyncManager(testManager.getEnvironmentKey(), testManager.getUserId(), null, server,
                new UriConnectionFactory(new ConnectionProvider()), testManager, null, core, false);
        new ServiceClient(getMessengerSource(), app, core.getErrorReporter()).connect();
        // Set before the fetch below, so fetched metadata goes to this TestManager.
        configManager.target = testManager;
        // From here the public calls reach the manager, and the second condition in isReady holds.
        listenerHub = new ExperimentManager(testManager, sync, core, app, appKey, primary, secondary, options, properties, true);
        ActivityTracker activities = new ActivityTracker();
        // Needs provider to be set already; the tracker then gets activity events and is also
        // registered as a sync observer.
        provider.observers.add(activities);
        sync.addObserver(activities);
        new WysiwygManager(activities, sync, new Dispatcher(server, new UriConnectionFactory(new ConnectionProvider())));
        lifecycleHooks = new EventForwarder(new LifecycleHookManager(app.getClassLoader()));
        final String deviceId = testManager.getEnvironmentKey();
        // Captured in finals for the background runnable, so a later change to configManager does
        // not change what it fetches.
        final MetaDataManager metaData = configManager;
        ExecutorHolder.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Metadata is fetched first on the executor thread, then GUID registration is
                // handed to a TimedExecutor.
                metaData.fetch(server, appKey);
                new TimedExecutor().execute(new GuidApiRegisterTask(new GuidRegistrar(appKey), new ApiClient(server), deviceId));
            }
        });
    }

    public static boolean isReady() {
        // Starts true so that only ReadyStateCheck can make it false; both the check and a
        // non-null manager are needed.
        AtomicBoolean ready = new AtomicBoolean(true);
        TaskDispatcher.runNow(new ReadyStateCheck(ready));
        return ready.get() && listenerHub != null;
    }

    public static void runTest(String codeBlockName, ApptimizeTest test) {
        // The manager returns a failure instead of throwing; it is rethrown here after the call.
        // Without a manager the baseline runs and nothing is thrown.
        RuntimeException failure = listenerHub == null ? null : listenerHub.runTestForKey(codeBlockName, test);
        if (listenerHub == null) {
            test.baseline();
        }
        if (failure != null) {
            throw failure;
        }
    }

    public static boolean isFeatureFlagOn(String name) {
        return new FeatureFlagFetchTask(name, options).fetchValue();
    }

    public static String getString(String name, String defaultValue) {
        return new StringVariable(defaultValue, name, options).fetchValue();
    }

    public static int getInt(String name, int defaultValue) {
        return new IntVariableFetchTask(defaultValue, name, options).fetchValue();
    }

    public static double getDouble(String name, double defaultValue) {
        return new DoubleVariableProvider(defaultValue, name, options).fetchValue();
    }

    @SuppressWarnings("unchecked")
    public static <T> ApptimizeVar<T> defineVariable(String name, T defaultValue) {
        return new VariableProvider(new ApptimizeVar<T>(name, "", null, defaultValue)).fetchValue();
    }

    public static void track(String eventName) {
        new MetricTask(eventName).run();
    }

    /**
     * Numeric events are dropped without notice before start assigns the manager.
     */
    public static void track(String eventName, double value) {
        if (listenerHub != null) {
            listenerHub.trackNumericEvent(eventName, value);
        }
    }

    public static void trackValue(String key, double value) {
        if (listenerHub != null) {
            listenerHub.trackValue(key, value);
        }
    }

    public static void trackEvent(String eventName, Map<String, Object> properties) {
        if (listenerHub != null) {
            listenerHub.trackEvent(eventName, EventType.EVENT, properties);
        }
    }

    public static void setUserAttributes(Map<String, Object> attributes) {
        // Merged under the map's lock, so a later call's value wins for the same name; the
        // scheduler then runs.
        synchronized (pendingAttributes) {
            pendingAttributes.putAll(attributes);
        }
        new UserAttributesSetScheduler().run();
    }

    public static void setUserAttribute(String name, Object value) {
        if (listenerHub != null) {
            listenerHub.setAttribute(AttributeKey.USER, name, value);
        }
    }

    public static void setAttributes(AttributeKey scope, Map<String, Object> attributes) {
        if (listenerHub != null) {
            listenerHub.setAttributesForScope(scope, attributes);
        }
    }

    public static void clearAttributes(AttributeKey scope) {
        if (listenerHub != null) {
            listenerHub.clearAttributes(scope);
        }
    }

    /**
     * Gives null, not an empty map, before start.
     */
    public static Map<String, Object> getAttributes(AttributeKey scope) {
        return listenerHub == null ? null : listenerHub.getAttributes(scope);
    }

    public static Object getAttribute(AttributeKey scope, String name) {
        return listenerHub == null ? null : listenerHub.getAttribute(scope, name);
    }

    public static void setCustomerUserId(String customerUserId) {
        new UserIdSetScheduler(customerUserId).run();
    }

    public static String getUserId() {
        return new ThreadedStringFetcher().fetchValue();
    }

    public static String getDeviceId() {
        return new AltThreadedStringFetcher().fetchValue();
    }

    public static void setOnExperimentRunListener(OnExperimentRunListener listener) {
        // Kept statically so a TestManager built later in start receives it; if already running,
        // it is also added to the live manager.
        experimentRunListener = listener;
        if (listenerHub != null) {
            listenerHub.addExperimentRunListener(listener);
        }
    }

    public static void setOnTestRunListener(OnTestRunListener listener) {
        // Same pattern as the experiment-run listener above.
        testRunListener = listener;
        if (listenerHub != null) {
            listenerHub.addTestRunListener(listener);
        }
    }

    public static void setOnTestEnrollmentChangedListener(OnTestEnrollmentChangedListener listener) {
        new EnrollmentNotifier(listener).run();
    }

    public static void addOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        new ListenerAddTask(listener).run();
    }

    public static void removeOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        if (listenerHub != null) {
            listenerHub.removeExperimentsProcessedListener(listener);
        }
    }

    /**
     * null before start, so callers that use the map must handle that case.
     */
    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        return listenerHub == null ? null : listenerHub.getTestInfos();
    }

    public static Map<Long, Map<String, Object>> getExperimentHistory() {
        return listenerHub == null ? null : listenerHub.getExperimentHistory();
    }

    public static void forceVariant(long variantId) {
        new VariantLookupTask(variantId).run();
    }

    public static void resetSession() {
        new SessionResetScheduler().run();
    }

    public static void setMode(boolean mode) {
        new ModeSwitchTask(mode).run();
    }
}
