/*
 * Runs A/B test code and serves experiment variables by consulting a TestManager that stores
 * variables, attributes, user identity and listeners. It also offers static helpers that validate
 * and read SDK configuration from a Properties object. Test runs go through runTestForKey or
 * runTest into invokeTestMethod, which calls the chosen no-argument variant method on an
 * ApptimizeTest by reflection. On most failures it falls back to baseline(), and it returns a
 * RuntimeException instead of throwing it. Attribute changes go to the TestManager first, then
 * prompt the ServerSyncManager, when present, to send variable keys. Message text and
 * configuration keys come from a static table built once at class load, addressed by fixed index
 * throughout.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ExperimentManager {

    /**
     * Backs almost every instance method: variables, attributes, user and device ids, test infos
     * and listeners are all read from or written to this store.
     */
    private final TestManager dataStore;
    /**
     * May be null; each attribute mutator checks it before asking it to send variable keys.
     */
    private final ServerSyncManager eventTracker;
    /**
     * Supplies the config snapshot and the error reporter that getVariableValue notifies when a
     * stored value is rejected.
     */
    private final SessionContext sdkState;

    private final Context appContext;
    private final String apiKey;
    private final ThreadScheduler primaryScheduler;
    private final ThreadScheduler secondaryScheduler;
    private final ApptimizeOptions options;
    private final Properties properties;
    /**
     * Held only to be returned by isEnabled; nothing in this class branches on it.
     */
    private final boolean enabled;

    // decoded string table
    private static final String[] strings;

    /**
     * Tag for every tagged log call, taken from the simple class name at class load.
     */
    private static final String logTag;

    /**
     * Public, static and non-final, so any code can reassign it after the static initializer sets
     * it.
     */
    public static String sharedKey;

    /**
     * Whitelist that validateProperties checks property keys against; unmodifiable once the static
     * block finishes.
     */
    static final Set<String> validPropertyKeys;

    /**
     * Maps a raw configuration value to the value getEnvironment returns; lookupProperty rejects
     * any raw value that is not a key here.
     */
    static final Map<String, String> environmentNames;

    /**
     * Same role as environmentNames, for getRegion.
     */
    static final Map<String, String> regionNames;

    /**
     * Same role as environmentNames, for getPlatform.
     */
    static final Map<String, String> platformNames;

    static {
        // Entries are referenced by position everywhere below, so inserting, removing or
        // reordering one changes which message or property key each index yields.
        strings = new String[] {
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare(""))
        };
        logTag = ExperimentManager.class.getSimpleName();
        sharedKey = decode(prepare(""));

        // Filled as a mutable set and then wrapped, so holders of validPropertyKeys cannot add
        // keys.
        Set<String> temp = new HashSet<String>();
        temp.add(decode(prepare("")));
        temp.add(decode(prepare("")));
        temp.add(decode(prepare("")));
        temp.add(decode(prepare("")));
        temp.add(decode(prepare("")));
        temp.add(decode(prepare("")));
        temp.add(decode(prepare("")));
        temp.add(decode(prepare("")));
        temp.add(decode(prepare("")));
        temp.add(decode(prepare("")));
        validPropertyKeys = Collections.unmodifiableSet(temp);

        // tempMap is reused for three tables; it is reassigned to a fresh HashMap before each is
        // filled, so wrapping one never exposes another's entries.
        Map<String, String> tempMap = new HashMap<String, String>();
        tempMap.put(decode(prepare("")), decode(prepare("")));
        tempMap.put(decode(prepare("")), decode(prepare("")));
        environmentNames = Collections.unmodifiableMap(tempMap);

        tempMap = new HashMap<String, String>();
        tempMap.put(decode(prepare("")), decode(prepare("")));
        tempMap.put(decode(prepare("")), decode(prepare("")));
        regionNames = Collections.unmodifiableMap(tempMap);

        tempMap = new HashMap<String, String>();
        tempMap.put(decode(prepare("")), decode(prepare("")));
        tempMap.put(decode(prepare("")), decode(prepare("")));
        platformNames = Collections.unmodifiableMap(tempMap);
    }

    /* Invokes the variant method named by the method reference (baseline when there is none) on the given test. */
    public static RuntimeException invokeTestMethod(
            final ApptimizeTest experiment, MethodReference methodReference, String experimentName,
            TestManager dataStore) {
        // With no method reference this default name is used, which is the path runTestForKey
        // takes when nothing usable is stored for its key.
        String methodName = strings[45];

        // Everything inside, including the fallback baseline() calls, is covered by the outer
        // catch, so a RuntimeException thrown by baseline() is also logged and returned.
        try {
            if (methodReference != null) {
                methodName = methodReference.getMethodName();
            }
            Class<? extends ApptimizeTest> experimentClass = experiment.getClass();
            Method method;
            try {
                // Class.getMethod finds only public methods, inherited ones included, and here
                // only with no parameters; a variant that takes arguments or is not public is
                // treated as missing.
                method = experimentClass.getMethod(methodName);
            } catch (NoSuchMethodException e) {
                method = null;

                // try an alternative spelling of the method name
                String oldMethodName = null;
                String displayedMethodName = methodName;
                // Two rewrite rules are tried in order, and only the first whose marker occurs in
                // the name applies. Under the second rule the rewritten name is also the one
                // reported in the error log; under the first the requested name is reported.
                if (methodName.contains(strings[65])) {
                    oldMethodName = methodName.replace(strings[67], strings[73]);
                } else if (methodName.contains(strings[61])) {
                    oldMethodName = methodName.replace(strings[58], strings[63]);
                    displayedMethodName = oldMethodName;
                }

                if (oldMethodName != null) {
                    try {
                        method = experimentClass.getMethod(oldMethodName);
                        methodName = oldMethodName;
                    } catch (NoSuchMethodException e1) {
                        // at least we tried; continue
                        method = null;
                    }
                }

                // Reached when neither spelling resolves: the test still runs its baseline code,
                // and null tells the caller nothing was thrown.
                if (method == null) {
                    ApptimizeLogger.errorTagged(logTag, strings[49] + displayedMethodName + strings[72] + experimentName + strings[42]);
                    methodName = strings[48];
                    // fall back to baseline
                    experiment.baseline();
                    return null;
                }
            }

            // Logging the chosen method only when a reference exists keeps the default
            // no-reference path out of the info log.
            if (methodReference != null) {
                ApptimizeLogger.infoTagged(logTag, strings[64] + experimentName + strings[56] + methodName + strings[71]);
            }

            // Any declared exception type that is not a RuntimeException subtype rejects the
            // variant before it is invoked, so baseline runs instead of that variant.
            for (Class<?> ex : method.getExceptionTypes()) {
                if (!RuntimeException.class.isAssignableFrom(ex)) {
                    ApptimizeLogger.errorTagged(logTag, strings[46] + methodName + strings[52] + experimentName + strings[47]);
                    // declares a checked exception; this is an invalid test
                    methodName = strings[69];
                    experiment.baseline();
                    return null;
                }
                if (SessionContext.debugMode) {
                    break;
                }
            }

            // Enrollment is recorded before the variant runs, so it stays recorded even if the
            // variant then throws; it is skipped on the default path and when no store is passed.
            if (methodReference != null && dataStore != null) {
                String experimentNameEvent = TextEvent.format(strings[66], null, experimentName);
                dataStore.activateByKey(experimentNameEvent);
            }

            try {
                // Reflection wraps anything the variant throws in InvocationTargetException, which
                // the catch below sorts by the type of its cause.
                method.invoke(experiment);
            } catch (IllegalAccessException e) {
                // could not reflect on call method
                ApptimizeLogger.errorTagged(logTag, strings[43] + methodName + strings[55] + experimentName + strings[62], e);
                methodName = strings[68];
                // fall back to baseline
                experiment.baseline();
                return null;
            } catch (InvocationTargetException e) {
                // Errors and checked exceptions from the variant end in the else branch, which
                // only logs; unlike the other failure paths, baseline() does not run there.
                if (e.getCause() instanceof RuntimeException) {
                    // return the runtime exception to the caller
                    ApptimizeLogger.errorTagged(logTag, strings[57] + methodName + strings[53] + experimentName + strings[70], e);
                    return (RuntimeException) e.getCause();
                } else {
                    // invoked test method threw a checked exception, this is an invalid test;
                    // no fallback to baseline here
                    ApptimizeLogger.errorTagged(logTag, strings[60] + methodName + strings[59] + experimentName + strings[54], e);
                    return null;
                }
            }
        } catch (RuntimeException e) {
            // runtime exceptions during the test are returned to the caller
            ApptimizeLogger.errorTagged(logTag, strings[44] + methodName + strings[51] + experimentName + strings[50], e);
            return e;
        }
        // Reached when the variant method returns normally.
        return null;
    }

    /**
     * Run the given ApptimizeTest
     *
     * @param key  Key to check
     * @param test Test value to run
     */
    public RuntimeException runTestForKey(String key, final ApptimizeTest test) {
        // Stays null unless a MethodReference is stored, which sends invokeTestMethod to its
        // default method.
        MethodReference methodReference = null;
        try {

            // look up the stored method reference for this key
            String keyEvent = TextEvent.format(strings[15], null, key);
            // Variables are stored under a formatted form of the key, so this lookup goes by the
            // formatted key rather than the raw key.
            Variable storedValue = dataStore.getVariable(keyEvent);
            if (storedValue == null) {
                ApptimizeLogger.debugTagged(logTag, strings[17] + key + strings[16]);
            }
            // A stored value of another Variable type cannot serve as a test; it is logged at info
            // level and the default method runs. With nothing stored, the info line is still
            // written in debug mode, after the debug line above.
            if (storedValue instanceof MethodReference) {
                methodReference = (MethodReference) storedValue;
            } else if (storedValue != null || SessionContext.debugMode) {
                ApptimizeLogger.infoTagged(logTag, strings[12] + key + strings[13]);
            }
        }
        catch (Exception e) {
            // Any exception from the lookup skips invokeTestMethod entirely, so no enrollment is
            // recorded for this run.
            ApptimizeLogger.warning(logTag, strings[14], e);
            try {
                // fall back to baseline, but still report a failure from it
                test.baseline();
            } catch (RuntimeException e2) {
                return e2;
            }

            return null;
        }

        // The raw key doubles as the experiment name for logs and enrollment.
        return invokeTestMethod(test, methodReference, key, dataStore);
    }

    public ConfigSnapshot getConfig() {
        return sdkState.getConfig();
    }

    /**
     * Unlike identify, this leaves the persisted key and the store's user id untouched.
     */
    public void setUserId(String userId) {
        dataStore.trackSimpleEvent(userId);
    }

    public void trackValue(String key, double value) {
        dataStore.updateValue(key, value);
    }

    public void trackNumericEvent(String eventName, double value) {
        dataStore.trackValue(eventName, value);
    }

    public void trackEvent(String eventName, EventType eventKind, Map<String, Object> propertiesMap) {
        // The copy keeps later changes to the caller's map out of the tracked event; a null map
        // makes the HashMap constructor throw NullPointerException.
        HashMap propertiesCopy = new HashMap(propertiesMap);
        dataStore.trackEventWithMap(eventName, eventKind, propertiesCopy);
    }

    public <T> T getVariableValue(ApptimizeVar<T> variable) {

        // Computed first because every rejection below returns it.
        T defaultValue = (T) VariableDescriptor.defaultValueOf(variable);
        String name = VariableDescriptor.keyOf(variable);
        // Looked up by the variable's key as is, whereas runTestForKey formats its key before the
        // lookup.
        Variable value = dataStore.getVariable(name);
        // ignore everything if there is no value for this variable name
        if (value == null) {
            ApptimizeLogger.debugTagged(logTag, strings[6] + TextEvent.format(name) + strings[8]);
            return defaultValue;
        }
        // check against expected type
        if (!value.getType().equals(VariableDescriptor.typeOf(variable))) {
            ApptimizeLogger.errorTagged(logTag, strings[2] + TextEvent.format(name) + strings[3] + value.getType() + strings[11]);
            sdkState.getErrorReporter().report(ErrorCodes.FAILED);
            return defaultValue;
        }
        String variantValue = VariableDescriptor.variantOf(variable);
        // if a variant value is expected, match returned variant value
        if (variantValue != null) {
            if (!(value instanceof StringValue)) {
                ApptimizeLogger.errorTagged(logTag, strings[1] + TextEvent.format(name) + strings[10]);
                sdkState.getErrorReporter().report(ErrorCodes.FAILED);
                return defaultValue;
            }
            String stringValue = ((StringValue) value).getStringValue();
            if (!variantValue.equals(stringValue)) {
                ApptimizeLogger.errorTagged(logTag, strings[5] + TextEvent.format(name) + strings[7] + stringValue + strings[4]);
                sdkState.getErrorReporter().report(ErrorCodes.FAILED);
                return defaultValue;
            }
        }

        // mark variable as enrolled
        dataStore.activateByKey(name);
        // in debug mode, return the stored value even if it is a default
        T resultValue;
        // Outside debug mode the caller's own default wins over a stored default.
        if (value.isDefault()) {
            resultValue = SessionContext.debugMode ? (T) value.getValue() : defaultValue;
        } else {
            resultValue = (T) value.getValue();
        }
        ApptimizeLogger.infoTagged(logTag, strings[9] + TextEvent.format(name) + strings[0] + resultValue + "");
        return resultValue;
    }

    /**
     * Each attribute mutator keeps the same order: change the store first, then, if a sync manager
     * was given, call sendVariableKeys once the change is in place.
     */
    public void updateAttributes(Map<String, Object> attributes) {
        dataStore.setAttributes(attributes);
        ServerSyncManager eventTracker = getEventTracker();
        if (eventTracker != null) {
            eventTracker.sendVariableKeys();
        }
    }

    public void setAttribute(AttributeKey scope, String name, Object value) {
        dataStore.setAttribute(scope, name, value);
        ServerSyncManager eventTracker = getEventTracker();
        if (eventTracker != null) {
            eventTracker.sendVariableKeys();
        }
    }

    public void setAttributesForScope(AttributeKey scope, Map<String, Object> attributes) {
        dataStore.updateAttributes(scope, attributes);
        ServerSyncManager eventTracker = getEventTracker();
        if (eventTracker != null) {
            eventTracker.sendVariableKeys();
        }
    }

    public void clearAttributes(AttributeKey scope) {
        dataStore.clearAttribute(scope);
        ServerSyncManager eventTracker = getEventTracker();
        if (eventTracker != null) {
            eventTracker.sendVariableKeys();
        }
    }

    public Map<String, Object> getAttributes(AttributeKey scope) {
        return dataStore.getAttributesOf(scope);
    }

    public Object getUserAttribute(String key) {
        // Shorthand for getAttribute in the USER scope.
        return getAttribute(AttributeKey.USER, key);
    }

    public Object getAttribute(AttributeKey entityName, String key) {
        return dataStore.getAttribute(entityName, key);
    }

    public Map<String, ApptimizeTestInfo> getTestInfos() {
        return dataStore.getTestInfos();
    }

    public Map<Long, Map<String, Object>> getExperimentHistory() {
        return dataStore.getExperimentDetails();
    }

    public void identify(final String userId) {
        // A null id is logged using a fixed table entry in place of the id.
        TraceLogger.log(strings[33] + (userId == null ? strings[34] : userId));
        // The id is persisted through DeviceUtils before the in-memory store is updated; both
        // receive the same value, null included.
        DeviceUtils.setStoredKey(appContext, userId);
        dataStore.setUserId(userId);
    }

    public String getUserId() {
        return dataStore.getUserId();
    }

    public String getDeviceId() {
        // The device id is whatever the store keeps as its environment key.
        return dataStore.getEnvironmentKey();
    }

    public void addExperimentRunListener(Apptimize.OnExperimentRunListener experimentRunListener) {
        dataStore.setExperimentRunListener(experimentRunListener);
    }

    public void addTestRunListener(Apptimize.OnTestRunListener onTestRunListener) {
        dataStore.setTestRunListener(onTestRunListener);
    }

    public void addEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListener) {
        dataStore.setEnrollmentListener(onTestEnrollmentChangedListener);
    }

    public void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        dataStore.addExperimentsProcessedListener(listener);
    }

    public void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        dataStore.removeExperimentsProcessedListener(listener);
    }

    public static void validateProperties(Properties properties) {
        for (Enumeration<?> e = properties.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();

            final String value = properties.getProperty(key);
            // getProperty returns null for a key whose value is not a String, so such entries are
            // rejected along with unknown keys; the first bad key aborts with ConfigException.
            if (value == null || !validPropertyKeys.contains(key)) {
                throw new ConfigException(strings[29] + key);
            } else {
                // Values are trimmed in place, so later readers of the same Properties see trimmed
                // values.
                properties.setProperty(key, value.trim());
            }
            if (SessionContext.debugMode) {
                break;
            }
        }
    }

    public static String getEnvironment(Properties properties) {
        // When the first key is present its companion value is returned directly, skipping the
        // table; otherwise the raw value is mapped through environmentNames.
        if (properties.containsKey(strings[32])){
            return properties.getProperty(strings[31]);
        }
        return lookupProperty(properties, strings[30], environmentNames);
    }

    public static String getRegion(Properties properties) {
        // Same precedence as getEnvironment: a direct value first, otherwise a mapping through
        // regionNames.
        if (properties.containsKey(strings[26])) {
            return properties.getProperty(strings[28]);
        }
        return lookupProperty(properties, strings[27], regionNames);
    }

    public static String getPlatform(Properties properties) {
        // Same precedence as getEnvironment: a direct value first, otherwise a mapping through
        // platformNames.
        if (properties.containsKey(strings[35])) {
            return properties.getProperty(strings[36]);
        }
        return lookupProperty(properties, strings[37], platformNames);
    }

    /* helper function to reduce code duplication while allowing error message to be specialized */
    private static String lookupProperty(
            Properties properties, String primaryKey, Map<String, String> lookupTable)
    {
        // Returns null when the key is absent, which the interval getters read as no region
        // configured.
        if (properties.containsKey((primaryKey))) {
            final String keyValue = properties.getProperty(primaryKey);
            // Example: a present raw value missing from the table throws ConfigException naming
            // both key and value, rather than returning null.
            if (!lookupTable.containsKey(keyValue)) {
                throw new ConfigException(strings[24] + primaryKey +
                        strings[25] + keyValue);
            }
            return lookupTable.get(keyValue);
        }

        return null;
    }

    // Values below 3000 are raised to 3000
    public static Long getPollingInterval(Properties properties) {
        // Without a resolvable region no interval is reported, even if the interval property is
        // set; getRegion can also throw ConfigException here for an unknown region value.
        if (getRegion(properties) == null) {
            return null;
        }

        final String rawValue = properties.getProperty(strings[22]);

        Long result = null;
        // Examples: absent gives null, "1500" or "-5" gives 3000 with a warning, "60000" gives
        // 60000, and "abc" throws ConfigException.
        if (rawValue != null) {
            try {
                result = Long.parseLong(rawValue);
            } catch (NumberFormatException e) {
                throw new ConfigException(strings[23]);
            }

            if (result < 3000) {
                result = 3000L;
                ApptimizeLogger.warningTagged(logTag, strings[21]);
            }
        }
        return result;
    }
    
    public static Long getRetryInterval(Properties properties) {
        // Same rules as getPollingInterval with its own property key and messages: no region or an
        // absent value gives null, values below 3000 become 3000, and unparsable text throws.
        if (getRegion(properties) == null) {
            return null;
        }

        final String rawValue = properties.getProperty(strings[38]);

        Long result = null;
        if (rawValue != null) {
            try {
                result = Long.parseLong(rawValue);
            } catch (NumberFormatException e) {
                throw new ConfigException(strings[39]);
            }

            if (result < 3000) {
                result = 3000L;
                ApptimizeLogger.warningTagged(logTag, strings[40]);
            }
        }
        return result;
    }
    
    public static Boolean parseOptionalBoolean(Properties properties) {
        // Tri-state: absent gives null so callers can tell unset from false; a present value is
        // true only for a case-insensitive "true", per Boolean.valueOf.
        final String rawValue = properties.getProperty(strings[18]);

        return rawValue != null ? Boolean.valueOf(rawValue) : null;
    }

    public static String getRawValue(Properties properties) {
        return properties.getProperty(strings[20]);
    }

    /**
     * Unlike parseOptionalBoolean, an absent property means false.
     */
    public static boolean isFeatureEnabled(Properties properties) {
        final String rawValue = properties.getProperty(strings[41]);

        return rawValue != null ? Boolean.valueOf(rawValue) : false;
    }

    public static boolean isLoggingEnabled(Properties properties) {
        final String rawValue = properties.getProperty(strings[19]);

        return rawValue != null ? Boolean.valueOf(rawValue) : false;
    }

    public ExperimentManager(TestManager dataStore,
                      ServerSyncManager eventTracker,
                      SessionContext sdkState,
                      Context appContext,
                      String apiKey,
                      ThreadScheduler primaryScheduler,
                      ThreadScheduler secondaryScheduler,
                      ApptimizeOptions options,
                      Properties properties,
                      boolean enabled) {
        // Reads the static flag once; in debug mode each construction increments the shared
        // InstanceCounter.
        boolean debugMode = SessionContext.debugMode;
        this.dataStore = dataStore;
        this.eventTracker = eventTracker;
        this.sdkState = sdkState;
        this.appContext = appContext;
        this.apiKey = apiKey;
        this.primaryScheduler = primaryScheduler;
        this.secondaryScheduler = secondaryScheduler;
        this.options = options;
        this.properties = properties;
        this.enabled = enabled;
        if (debugMode) {
            InstanceCounter.count++;
        }
    }

    public void initialize() {
        // Starts both schedulers' executors and the rest of the shared setup, using the schedulers
        // and context given to the constructor.
        ExperimentManager.initializeAll(primaryScheduler, secondaryScheduler, appContext, sdkState);
    }

    public static void initializeAll(ThreadScheduler primaryScheduler,
                               ThreadScheduler secondaryScheduler,
                               Context context,
                               SessionContext sdkState) {
        // Schedulers start first, then preference storage is initialised, stale cache files are
        // cleaned, and the exception formatter is pointed at the image cache directory.
        initializeSchedulers(primaryScheduler, secondaryScheduler);
        PreferenceStore.getInstance().init(context);
        SdkCache.cleanStaleFiles(context, sdkState);
        ExceptionFormatter.setCacheDir(ImageLoader.cacheDir(context));
    }

    public static void initializeSchedulers(ThreadScheduler primaryScheduler,
                                      ThreadScheduler secondaryScheduler) {
        // allowThreadDiskWrites loosens the calling thread's StrictMode policy and returns the
        // previous one, which the finally block restores even if starting an executor throws.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites(); // temporarily allow writes
        try {
            primaryScheduler.getExecutor().start();
            secondaryScheduler.getExecutor().start();
        }
        finally {
            StrictMode.setThreadPolicy(threadPolicy); // restore original policy
        }
    }

    public Context getContext() {
        return appContext;
    }

    public String getApiKey() {
        return apiKey;
    }

    public ApptimizeOptions getOptions() {
        return options;
    }

    public Properties getProperties() {
        return properties;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public RuntimeException runTest(final ApptimizeTest test, String experimentName, String methodName) {
        // The reference built here is never null, so the chosen method is logged and, when a store
        // is present, enrollment is recorded before it runs; no stored value is consulted.
        MethodReference methodReference = new MethodReference(experimentName, methodName, false, null, null);
        return invokeTestMethod(test, methodReference, experimentName, dataStore);
    }

    public TestManager getDataStore() {
        return dataStore;
    }

    public ServerSyncManager getEventTracker() {
        return eventTracker;
    }

    // string obfuscation helper: single characters get an extra XOR
    private static char[] prepare(String s) {
        // toCharArray returns a new array, so the XOR below changes no shared string.
        char[] chars = s.toCharArray();
        int length = chars.length;
        // Only one-character input is altered: it gets an extra XOR with 0x6f before decode
        // applies its own. For a one-character input c the final character is c ^ 0x6f ^ 99.
        if (length >= 2 || length == 0) {
            return chars;
        }
        chars[0] ^= 0x6f;
        return chars;
    }

    // string obfuscation helper: XORs each character with a rotating key
    private static String decode(char[] chars) {
        int i = 0;
        while (i < chars.length) {
            int key;
            // The key cycles with period five by position, so positions 0, 5 and 10 use 99 and
            // position 4 uses 111.
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 111;
                    break;
            }
            // The array is changed in place; prepare always passes a fresh array, so no caller's
            // data is overwritten.
            chars[i] ^= key;
            i++;
        }
        // intern() returns the canonical instance, so equal table entries share one String object.
        return new String(chars).intern();
    }
}
