/*
 * Loads a helper class from an embedded jar and a native library chosen by Android version and CPU
 * ABI, installs method hooks through a TraceController, and routes each hooked call to registered
 * listeners or to a single interceptor. start runs the chain in a fixed order: preloadClasses,
 * loadNativeLibrary, an optional initForActivity, a readiness check, prepare, verifyHooks,
 * install, and only then marks the class started. The static flags ready, started, enabled, forced
 * and suspended combine in getStatus and isCapturing, and isCapturing decides whether the public
 * registration methods do anything. The listener and interceptor maps are guarded by the class
 * lock; dispatch reads them under that lock and then runs the callbacks with the lock released.
 * hookManager is set only inside loadNativeLibrary, and addListener, removeListener and
 * setInterceptor call it directly, so they need a completed load first.
 */
package com.apptimize;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class ReflectionGuard {
    /**
     * Text table looked up by index across the class, decoded once when the class initializes; it
     * holds 149 entries, and 148 is the highest index the code reads.
     */
    private static final String[] strings = decodeAll(new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
    });

    /**
     * Set by markReady; getStatus and isAwaitingStart treat everything as not ready until then.
     */
    private static boolean ready = false;
    /**
     * Becomes true only at the end of a fully successful start; isCapturing requires it.
     */
    private static boolean started = false;
    private static boolean loaded = false;
    private static boolean suspended = false;
    /**
     * Governs capture while not suspended, whereas forced governs capture while suspended (see
     * isCapturing); both start out true.
     */
    private static boolean enabled = true;
    private static boolean forced = true;
    //when set, calls made on views are passed through without capture
    private static volatile boolean viewMode = false;

    //nesting depth of captured calls
    private static final CallGuard counter = new CallGuard();
    //listeners registered per hooked method
    private static Map<Method,CopyOnWriteArrayList<ControlFlags>> listenersByMethod = new HashMap<Method,CopyOnWriteArrayList<ControlFlags>>();
    //interceptors registered per hooked method
    private static Map<Method,MethodInterceptor> handlersByMethod = new HashMap<Method,MethodInterceptor>();
    //class loaded from the embedded jar
    private static Class<?> loadedClass = null;
    /**
     * Null until loadNativeLibrary reaches bridge creation: a ProfilerBridge on Lollipop and
     * later, a DalvikBridge before that; it is assigned before the native library is written, so
     * it can be non-null even when loading later fails.
     */
    private static TraceController hookManager;
    /**
     * Set before initForActivity attempts its load, so a failed attempt is not retried by later
     * calls.
     */
    private static boolean initialized = false;

    /**
     * Picked once at class initialization from the Nougat check, so it does not change for the
     * life of the process.
     */
    public static String mode = isNougatOrLater() ? decode("") : decode("");

    //true once loading of the native library has been attempted
    private static boolean pending = false;

    //true once a native library has been loaded
    private static boolean nativeLoaded = false;
    /**
     * These three are read together by verifyHooks, which succeeds only when all are true after
     * its test calls; within this class only hooksEnabled is written, and only to false.
     */
    static boolean hooksEnabled = false;
    static boolean dexHooked = false;
    static boolean hooksReady = false;

    private static String[] decodeAll(String[] encoded) {
        // Returns a new array of the same length, so the input array is left as it was.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        return decoded;
    }

    //strings are stored XOR-masked with a rotating five-value mask
    private static String decode(String encoded) {
        // Each character is XORed with a mask chosen by its position modulo 5; XOR undoes itself,
        // so the same loop both masks and unmasks. For example position 7 gives 7 % 5 = 2 and mask
        // 101.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 73;
                    break;
                case 1:
                    mask = 117;
                    break;
                case 2:
                    mask = 101;
                    break;
                case 3:
                    mask = 35;
                    break;
                default:
                    mask = 42;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    public synchronized static void suspend() {
        // While suspended, capture continues only if forced is set.
        suspended = true;
    }

    public synchronized static void resume() {
        suspended = false;
    }

    public synchronized static boolean isSuspended() {
        return suspended;
    }

    public static void setEnabled(boolean legacyModeEnabled) {
        // A log line is written only when capture is switched off, not when it is switched on.
        enabled = legacyModeEnabled;
        if(!enabled) {
            ApptimizeLogger.infoTagged(strings[121],strings[120]);
        }
    }

    public static void setForced(boolean newForced) {
        // As with setEnabled, only turning the flag off is logged.
        forced = newForced;
        if(!forced) {
            ApptimizeLogger.infoTagged(strings[41],strings[42]);
        }
    }

    public static void markReady() {
        ready = true;
    }

    /**
     * The checks run in a fixed order, so both flags off is reported ahead of not started. Trace
     * for ready, started, enabled false, forced true: the second test fails because forced is
     * true, the third because started is true, the fourth and fifth because enabled is false, so
     * the result is strings[127].
     */
    public synchronized static String getStatus() {
        if(!ready) {
            return strings[125];
        }
        else if(!enabled && !forced) {
            return strings[126];
        }
        else if(!started)  {
            return strings[122];
        }
        else if(enabled && forced) {
            return strings[123];
        }
        else if(enabled){
            return strings[124];
        }
        else {
            return strings[127];
        }
    }

    public synchronized static boolean isCapturing() {
        // Capture needs started plus either (not suspended and enabled) or (suspended and forced).
        // Example: started, suspended, enabled true, forced false gives false, because enabled
        // counts only while not suspended.
        if(started && ((!suspended && enabled) || (suspended && forced)) )  {
            return true;
        }
    	return false;
    }

    public synchronized static boolean isAwaitingStart() {
        if(ready && !started) {
            return true;
        }
        else {
            return false;
        }
    }

    public synchronized static boolean isStartedAndEnabled() {
        if(started && enabled) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public synchronized static boolean isAnyEnabled() {
        if(enabled || forced) {
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public synchronized static boolean isInitialized() {
        return initialized;
    }

    public static void enterViewMode() {
        viewMode = true;
    }

    public static void exitViewMode() {
        viewMode = false;
    }

    public static boolean isInCapture() {
        // True while some call sits between the enter and exit of onInvocation on the shared
        // counter.
        return counter.depth() > 0;
    }

    private static boolean isBlockedDevice() {
        return false;
    }

    /**
     * One-shot loader. Once pending is set, every later call returns the cached nativeLoaded
     * whatever allowLoad says. allowLoad true, which initForActivity passes, skips the opt-out and
     * platform checks. Those two early returns happen before pending is set, so they can be
     * retried by a later call. Returns true only after the load method of the helper class
     * succeeds for one candidate library.
     */
    private static boolean loadNativeLibrary(Context context, SessionContext session, boolean allowLoad) {
        if (pending) {
            return nativeLoaded;
        }

        // An opted-out state is reported as an unsupported platform and stops the load without
        // marking it attempted.
        if (!allowLoad && RolloutManager.isOptedOut()) {
            report(session, true, strings[63]);
            return false;
        }

        // The platform checks apply only on Lollipop and later; earlier versions go straight on to
        // loading.
        if (!allowLoad && isLollipopOrLater() && isUnsupportedPlatform(session)) {
            return false;
        }

        // From here on the attempt counts as made, so any failure below is final for the process.
        pending = true;
        if (isBlockedDevice()) {
            session.getErrorReporter().reportError(strings[44], strings[57], Build.BRAND + strings[84] + Build.MODEL);
            return false;
        }

        List<String> profilerLibs = new ArrayList<>();
        List<String> profilerLibNames = new ArrayList<>();

        // Disk writes are needed for the jar and library files; the previous policy is kept and
        // restored in the outer finally on every path, including the early returns.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            if(isLollipopOrLater()) {
                // The helper class comes from the embedded jar; without it no bridge is built and
                // the load fails.
                loadedClass = loadClassFromJar(context, strings[56], strings[43]);
                if(loadedClass == null) {
                    return false;
                }
                ProfilerBridge bridge = new ProfilerBridge(loadedClass, session);
                hookManager = bridge;

                // On the isBaseAbi path a 64-bit arm candidate is listed first, then a 32-bit one;
                // on the isUnsupportedAbi path without isBaseAbi only the 32-bit arm candidate is
                // listed.
                if(DeviceUtils.isUnsupportedAbi() || DeviceUtils.isBaseAbi()) {
                    if(DeviceUtils.isBaseAbi()) {
                        // The variant is chosen by bridge.isArt first, then by exact version, with
                        // Default for every other level. For example, API 24 with isArt false
                        // picks the Nougat library, and API 28 picks Default.
                        String arm64Lib = bridge.isArt() ? ArtLibraries.arm64Library()
                                : isMarshmallow() ? MarshmallowLibraries.arm64Library()
                                : isNougat() ? NougatLibraries.arm64Library()
                                : isOreo() ? OreoLibraries.arm64Library()
                                : DefaultLibraries.arm64Library();
                        // A zero-length payload means no library exists for this combination, so
                        // it is skipped instead of being written and loaded.
                        if(arm64Lib.length() > 0) {
                            profilerLibs.add(arm64Lib);
                            // profilerLibNames is kept parallel to profilerLibs so the same index
                            // names the library that loaded; it is used only in the success log.
                            profilerLibNames.add(bridge.isArt() ? strings[55]
                                    : isMarshmallow() ? strings[87]
                                    : isNougat() ? strings[78]
                                    : isOreo() ? strings[52]
                                    : strings[68]);
                        }
                    }
                    String armLib = bridge.isArt() ? ArtLibraries.armLibrary()
                            : isMarshmallow() ? MarshmallowLibraries.armLibrary()
                            : isNougat() ? NougatLibraries.armLibrary()
                            : isOreo() ? OreoLibraries.armLibrary()
                            : DefaultLibraries.armLibrary();
                    if(armLib.length() > 0) {
                        profilerLibs.add(armLib);
                        profilerLibNames.add(bridge.isArt() ? strings[88]
                                : isMarshmallow() ? strings[73]
                                : isNougat() ? strings[48]
                                : isOreo() ? strings[65]
                                : strings[53]);
                    }
                }
                else if(DeviceUtils.isX86Abi() || DeviceUtils.hasLegacyAbiSuffix()) {
                    // Same pattern as the arm branch: a 64-bit x86 candidate first when
                    // hasLegacyAbiSuffix holds, then the 32-bit x86 one.
                    if(DeviceUtils.hasLegacyAbiSuffix()) {
                        String x86_64Lib = bridge.isArt() ? ArtLibraries.x86_64Library()
                                : isMarshmallow() ? MarshmallowLibraries.x86_64Library()
                                : isNougat() ? NougatLibraries.x86_64Library()
                                : isOreo() ? OreoLibraries.x86_64Library()
                                : DefaultLibraries.x86_64Library();
                        if(x86_64Lib.length() > 0) {
                            profilerLibs.add(x86_64Lib);
                            profilerLibNames.add(bridge.isArt() ? strings[45]
                                    : isMarshmallow() ? strings[50]
                                    : isNougat() ? strings[83]
                                    : isOreo() ? strings[75]
                                    : strings[69]);
                        }
                    }
                    String x86Lib = bridge.isArt() ? ArtLibraries.x86Library()
                            : isMarshmallow() ? MarshmallowLibraries.x86Library()
                            : isNougat() ? NougatLibraries.x86Library()
                            : isOreo() ? OreoLibraries.x86Library()
                            : DefaultLibraries.x86Library();
                    if(x86Lib.length() > 0) {
                        profilerLibs.add(x86Lib);
                        profilerLibNames.add(bridge.isArt() ? strings[80]
                                : isMarshmallow() ? strings[76]
                                : isNougat() ? strings[77]
                                : isOreo() ? strings[74]
                                : strings[91]);
                    }
                }
                else {
                    // An ABI outside both families is reported with its name and the load fails.
                    session.getErrorReporter().reportError(strings[67], strings[61], DeviceUtils.getCpuAbi());
                    return false;
                }
            }
            else {
                // Before Lollipop a different embedded jar and a DalvikBridge are used, with at
                // most one candidate library.
                loadedClass = loadClassFromJar(context, strings[81], strings[59]);
                if(loadedClass == null) {
                    return false;
                }
                hookManager = new DalvikBridge(loadedClass, session);

                if (DeviceUtils.isUnsupportedAbi()) {
                    profilerLibs.add(DalvikLibraries.armLibrary());
                    profilerLibNames.add(strings[47]);
                }
                else if (DeviceUtils.isX86Abi()) {
                    profilerLibs.add(DalvikLibraries.x86Library());
                    profilerLibNames.add(strings[66]);
                }
                else {
                    session.getErrorReporter().reportError(strings[64], strings[90], DeviceUtils.getCpuAbi());
                    return false;
                }
            }

            // Reached as empty when every payload for the matched ABI had zero length.
            if(profilerLibs.isEmpty()) {
                session.getErrorReporter().reportError(strings[85], strings[51], DeviceUtils.getCpuAbi());
                return false;
            }

            //write each candidate library to a file and try to load it until one succeeds
            File outFile = new File(context.getFilesDir().getPath(), strings[58]);
            try {
                for (int index = 0; index < profilerLibs.size(); index++) {
                    // FileOutputStream truncates the file, so a shorter later candidate leaves no
                    // bytes from an earlier one.
                    OutputStream outStream = new BufferedOutputStream(new FileOutputStream(outFile));
                    // Library payloads are stored as Base64 text and decoded to raw bytes here.
                    byte[] libBytes = android.util.Base64.decode(profilerLibs.get(index), android.util.Base64.DEFAULT);
                    outStream.write(libBytes);
                    outStream.close();

                    SafetyChecks.check(session);
                    try {
                        // The load method is looked up by name on the helper class and invoked
                        // statically with the absolute file path.
                        Method loadMethod = loadedClass.getMethod(strings[62], String.class);
                        loadMethod.invoke(null, outFile.getAbsolutePath());

                        // Recording success lets later calls return true through the pending check
                        // without loading again.
                        nativeLoaded = true;
                        ApptimizeLogger.debugLocalOnly(strings[86], strings[82] + profilerLibNames.get(index));
                        return true;
                    }
                    catch( InvocationTargetException targEx){
                        //only the failure of the last candidate is reported
                        if(index == profilerLibs.size() - 1) {
                            // The last candidate's failure goes to the InvocationTargetException
                            // handler below, which reports it; earlier failures move on to the
                            // next candidate.
                            throw targEx;
                        }
                    }
                }
            } catch (IOException e2) {
                // The report includes the exception's class name as well as the formatted
                // exception.
                session.getErrorReporter().reportError(strings[54], strings[71] + e2.getClass().getName() + strings[60], ExceptionFormatter.format(e2));
                return false;
            } catch (NoSuchMethodException e3) {
                session.getErrorReporter().reportError(strings[72], strings[49], ExceptionFormatter.format(e3));
                return false;
            } catch (IllegalAccessException e4) {
                session.getErrorReporter().reportError(strings[46], strings[79], ExceptionFormatter.format(e4));
                return false;
            } catch (InvocationTargetException e5) {
                session.getErrorReporter().reportError(strings[70], strings[89], ExceptionFormatter.format(e5));
                return false;
            }
            finally {
                outFile.delete();
            }
            return false;
        }
        finally {
            // Runs after the inner finally has deleted the library file.
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Full startup under the class lock; started is set only if every step succeeds, so any false
     * return leaves isCapturing false. If the native load already ran through initForActivity, the
     * call at loadNativeLibrary just returns the cached result.
     */
    public static synchronized boolean start(Context context, SessionContext session, boolean debugMode, String activityName, String packageName) {
        // A build flag can turn off native hooks on Lollipop and later before anything is loaded.
        if(isLollipopOrLater() && BuildFlags.nativeHooksDisabled) {
            return false;
        }

        preloadClasses();

        // allowLoad false keeps the opt-out and platform checks in force for this path.
        if(!loadNativeLibrary(context, session, false)) {
            ApptimizeLogger.debugLocalOnly(strings[37], strings[33]);
            return false;
        }
        
        // A non-null activity name runs the one-time activity setup here; its own native load call
        // returns the cached result.
        if(activityName != null) {
            initForActivity(session, context, activityName, packageName);
        }

        // This return comes before the try, so release is not called when the bridge is not ready.
        if(!hookManager.isReady()) {
            ApptimizeLogger.debugLocalOnly(strings[30], strings[31]);
            return false;
        }

        try {
            if(hookManager.prepare(context, debugMode)) {
                
                // Hooks are tested after prepare but before install, so a failing test keeps
                // install from running.
                if(!verifyHooks()) {
                    ApptimizeLogger.debugLocalOnly(strings[36], strings[32]);
                    return false;
                }

                if(hookManager.install()) {
                    // InitFinalizer.finish runs only after a successful install.
                    InitFinalizer.finish();
                }
                else {
                    ApptimizeLogger.debugLocalOnly(strings[29], strings[35]);
                    return false;
                }
            }
            else {
                ApptimizeLogger.debugLocalOnly(strings[34], strings[38]);
                return false;
            }
        }
        finally {
            // release runs after every prepare attempt, whether it succeeded, failed or threw.
            hookManager.release();
        }
        started = true;
        return true;
    }

    //loads the listed classes in order; stops silently at the first failure
    private static void preloadClasses() {
        try {
             Class.forName(strings[100]);
             Class.forName(strings[116]); 
             Class.forName(strings[98]); 
             Class.forName(strings[106]); 
             Class.forName(strings[96]); 
             Class.forName(strings[103]);
             Class.forName(strings[94]); 
             Class.forName(strings[109]);
             Class.forName(strings[117]);
             Class.forName(strings[112]);
             Class.forName(strings[113]); 
             Class.forName(strings[102]);
             Class.forName(strings[110]);
             Class.forName(strings[101]); 
             Class.forName(strings[92]); 
             Class.forName(strings[105]);
             Class.forName(strings[97]);
             Class.forName(strings[95]);
             Class.forName(strings[115]); 
             Class.forName(strings[104]);
             Class.forName(strings[93]);
             Class.forName(strings[114]);
             Class.forName(strings[111]);
             Class.forName(strings[99]); 
             Class.forName(strings[108]);
             Class.forName(strings[107]);
        }
        catch(Exception e) {
        }
    }

    /**
     * When isCapturing is false, the thrown exception sends control into the catch block, which
     * clears hooksEnabled and, on Lollipop and later, asks the runtime to collect garbage. Any
     * exception thrown inside the try ends up there too.
     */
    static void disableHooksIfInactive() {
        try {
            if(!isCapturing()) {
                throw new Exception();
            }
        }
        catch(Exception e) {
            if(isLollipopOrLater()) {
                Runtime.getRuntime().gc();
            }

            hooksEnabled = false;
        }
    }

    /**
     * Registers test listeners, makes calls meant to reach them, and then returns the combined
     * state of hooksEnabled, dexHooked and hooksReady; the return values of the test calls are not
     * used. A missing method is logged and gives false.
     */
    private static boolean verifyHooks() {
        try {
            // Listener with an argument hint of 1 on a one-String method of HookTarget, then
            // triggered through callEcho.
            addListener(HookTarget.class.getDeclaredMethod("", String.class), new LoggingHook(), 1, false);
            HookTarget.callEcho(strings[21]);

            // Before Nougat a no-argument GregorianCalendar method is hooked, triggered once
            // through setGregorianChange, unhooked, and triggered again. removeListener unhooks
            // once the list is empty, so the second call runs without the hook.
            if(!isNougatOrLater())
            {
                Method m1 = GregorianCalendar.class.getDeclaredMethod(strings[19]);
                ControlFlags callback1 = addListener(m1, new CalendarGetHook(), 0, false);

                new GregorianCalendar().setGregorianChange(new Date());

                removeListener(m1, callback1);

                new GregorianCalendar().setGregorianChange(new Date());
            }
            else {
                // From Nougat on, a method taking two ints is hooked while a no-argument method is
                // invoked reflectively, once with the listener registered and once after its
                // removal; exceptions from these calls are swallowed, so they show only through
                // the three flags.
                Method m2 = GregorianCalendar.class.getDeclaredMethod(strings[18], int.class, int.class);
                Method m3 = GregorianCalendar.class.getDeclaredMethod(strings[20]);
                if(m2 != null && m3 != null) {
                    ControlFlags callback2 = addListener(m2, new CalendarSetHook(), 0, false);

                    try {
                        m3.invoke(new GregorianCalendar());
                        removeListener(m2, callback2);
                        m3.invoke(new GregorianCalendar());
                    }
                    catch(Exception e) {

                    }
                }
            }

            return hooksEnabled && dexHooked && hooksReady;

        }
        catch(NoSuchMethodException e) {
            ApptimizeLogger.debugLocalOnly(strings[22], strings[17], e);
        }

        return false;
    }

    /**
     * Runs at most once per process, under the class lock. initialized is set before loading, so a
     * failure is not retried. allowLoad true bypasses the opt-out and platform checks, but only
     * when no load has been attempted yet.
     */
    public static synchronized void initForActivity(SessionContext session, Context context, String activityName, String packageName) {
        if(initialized) {
            return;
        }

        initialized = true;
        
        if(!loadNativeLibrary(context, session, true)) {
            ApptimizeLogger.debugLocalOnly(strings[39], strings[40]);
            return;
        }
    
        // loaded reflects what the helper class reported for this activity and package.
        loaded = enableForActivity(session, activityName, packageName);
    }

    /**
     * Calls a static two-String method of the helper class by name and unboxes its Boolean result;
     * each reflective failure is reported separately and turns into false.
     */
    private static boolean enableForActivity(SessionContext session, String activityName, String packageName) {
        try {
            Method enableMethod = loadedClass.getMethod(strings[9], String.class, String.class);

            boolean enabledB = (Boolean) enableMethod.invoke(null, activityName, packageName);
            ApptimizeLogger.debugLocalOnly(strings[8], strings[16] + enabledB + strings[7]+activityName);

            return enabledB;
            
        }catch (NoSuchMethodException e) {
            session.getErrorReporter().reportError(strings[14], strings[11], ExceptionFormatter.format(e));
            return false;
        } catch (IllegalAccessException e2) {
            session.getErrorReporter().reportError(strings[15], strings[13], ExceptionFormatter.format(e2));
            return false;
        } catch (InvocationTargetException e3) {
            session.getErrorReporter().reportError(strings[10], strings[12], ExceptionFormatter.format(e3));
             return false;
        }
    }

    public static void triggerNativeDump() {
        if (BuildFlags.debugEnabled) {
            // -1 is passed as the mode whenever the dump is triggered this way.
            nativeDump(-1);
        }
    }

    /**
     * Only in debug builds: a NoOpTask is first run through TaskDispatcher.runNow, then a static
     * int method of the helper class is invoked. Any exception is logged instead of thrown,
     * including one raised when loadedClass was never set.
     */
    public static void nativeDump(int mode) {
        if (BuildFlags.debugEnabled) {
            TaskDispatcher.runNow(new NoOpTask());
            ApptimizeLogger.errorTagged(strings[28], strings[25]);
            try {
                Method dumpMethod = loadedClass.getMethod(strings[26], int.class);
                dumpMethod.invoke(null, mode);

            } catch (Exception e) {
                ApptimizeLogger.errorTagged(strings[27], strings[24] + e);
            }
        }
    }


    /**
     * The hook is installed only when the method has neither listeners nor an interceptor, so
     * argCountHint and forceInterceptorWrapper count only for that first registration. The list
     * accepts duplicates, and a callback added twice is called twice per call. The callback is
     * returned so callers can keep it for removeListener.
     */
    synchronized static ControlFlags addListener(Method m, ControlFlags callback, int argCountHint, boolean forceInterceptorWrapper) {
        if (!listenersByMethod.containsKey(m)) {
            if(!handlersByMethod.containsKey(m)) {
                hookManager.hook(m, argCountHint,forceInterceptorWrapper);
            }
            listenersByMethod.put(m, new CopyOnWriteArrayList<ControlFlags>());
        }

        // CopyOnWriteArrayList lets dispatch iterate a snapshot while listeners are added or
        // removed.
        listenersByMethod.get(m).add(callback);
        
        return callback;
    }

    public synchronized static void addListenerIfActive(Method m, ControlFlags callback) {
        // Registration is silently ignored while not capturing.
        if(!isCapturing()) {
            return;
        }

        addListener(m,callback,0,false);
    }

    /**
     * Removes one occurrence of the callback. When the list becomes empty its entry is dropped,
     * and the method is unhooked unless an interceptor still needs the hook. An unknown method is
     * ignored.
     */
    synchronized static void removeListener(Method m, ControlFlags callback) {
        CopyOnWriteArrayList<ControlFlags> list = listenersByMethod.get(m);
        if (list == null) {
            return;
        }

        list.remove(callback);

        if (list.size() == 0) {
            listenersByMethod.remove(m);

            if(!handlersByMethod.containsKey(m)) {
                hookManager.unhook(m);
            }
        }
    }

    public synchronized static void removeListenerIfActive(Method m, ControlFlags callback) {
        // Removal is also gated on capture, so a listener added while capturing stays registered
        // after capture stops.
        if(!isCapturing()) {
            return;
        }

        removeListener(m, callback);

    }

    public synchronized static void addListenerWithArgs(Method m, ControlFlags callback) {
        if(!isCapturing()) {
            return;
        }

        // The real parameter count is sent as the hint, capped at 7: a method with 8 parameters
        // throws IllegalArgumentException and registers nothing.
        final Class<?>[] argTypes = m.getParameterTypes();
        if (argTypes.length > 7) {
            throw new IllegalArgumentException(strings[119]);
        }
        addListener(m, callback, argTypes.length, false);

    }

    public synchronized static void addListenerOnce(Method m, ControlFlags callback) {
        // Skips registration when the method already has any listener, so a second callback on the
        // same method is dropped; a method with only an interceptor still counts as having none.
        if(!listenersByMethod.containsKey(m)) {
            addListenerIfActive(m, callback);
        }
    }

    public synchronized static void addListenerWithArgsOnce(Method m, ControlFlags callback) {
        if(!listenersByMethod.containsKey(m)) {
            addListenerWithArgs(m, callback);
        }
    }

    /**
     * Returns false only when the method cannot be found; it also returns true when registration
     * was skipped because capture is off. The IllegalArgumentException for too many parameters is
     * not caught here.
     */
    public static boolean hookMethod(ControlFlags callback, Class<?> calledClass, String methodName, Class<?>... argTypes) {
        try {
            addListenerWithArgs(ReflectionUtil.findMethod(calledClass, methodName, argTypes), callback);
        } catch (NoSuchMethodException e) {
            return false;
        }

        return true;
    }

    //registers the listener on every method with that name in the class and its superclasses
    public static void hookAllNamed(Class<?> type, String methodName, ControlFlags callback) {
        // Recursion ends when getSuperclass returns null above Object; interfaces are not walked.
        if (type == null) {
            return;
        }

        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().equals(methodName)) {
                // An override and the method it overrides are distinct Method objects, so each of
                // them is registered.
                addListenerOnce(m, callback);
            }
        }

        hookAllNamed(type.getSuperclass(), methodName, callback);
    }

    synchronized static void setInterceptor(Method m, MethodInterceptor callback) {
        // The hook is installed only if the method had neither an interceptor nor listeners; a
        // later call replaces the stored interceptor without hooking again.
        if (!handlersByMethod.containsKey(m) && !listenersByMethod.containsKey(m)) {
            hookManager.hook(m, 0, false);
        }

        handlersByMethod.put(m, callback);
    }

    /**
     * Hands the call to ThreadPool.execute together with an InvocationContext. The counter is
     * raised before that and lowered in finally, so isInCapture stays accurate even if execute
     * throws.
     */
    public static Object onInvocation(Object receiver, final Method m, final Object retValue,
            Object... args) {

        final Object returnValue = retValue;

        // In view mode, calls on View receivers return the original value at once, without
        // touching the counter.
        if (viewMode) {
            if (receiver instanceof View) {
                return returnValue;
            }
        }

        try {
            counter.enter();

            return ThreadPool.execute(strings[23], returnValue, new InvocationContext(m, receiver, returnValue, args), false);
        } finally {
            counter.exit();
        }

    }

    /**
     * Looks up the interceptor and the listener list under the class lock, then runs them with the
     * lock released.
     */
    private static Object dispatch(Object receiver, final Method m, final Object retValue,
            final Object[] args) {

        if(TraceLogger.current != null) {
            // args must not be null here, because its length is read whenever a trace logger is
            // active.
            TraceLogger.current.logCall(m, args.length);
        }

        try {
            MethodInterceptor callback;
            CopyOnWriteArrayList<ControlFlags> list;

            synchronized (ReflectionGuard.class) {
                 callback = handlersByMethod.get(m);
                 list = listenersByMethod.get(m);
            }

            //an interceptor replaces the return value; listeners only observe the call
            if (callback != null) {
                return callback.intercept(m, receiver, retValue);
            }

            if(list != null){
                for (ControlFlags internalCallback : list) {
                    internalCallback.onCall(m, receiver, args, retValue);
                }
            }

            return retValue;
        }
        finally {
            if (TraceLogger.current != null) {
                // The trace entry is finished even when a callback throws.
                TraceLogger.current.finish();
            }
        }
    }

    static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Checks run in order and the first match decides. Example: API 29 is above P, so it is
     * unsupported at once. From M on, a static int field of Build.VERSION is read by name; a
     * nonzero value or a reflection failure means unsupported. A known bad device counts as a
     * problem only when rollout is not active, and that branch returns either way, so the
     * manufacturer test never runs for such a device.
     */
    static boolean isUnsupportedPlatform(SessionContext session) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return report(session, true, strings[134]);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                java.lang.reflect.Field javaField = Build.VERSION.class.getField(strings[133]);
                int type = javaField.getInt(null);
                if (type != 0) {
                    return report(session, true, strings[131]);
                }
            }catch(Exception e){
                return report(session, true, strings[132]);
            }
        }

        if (isKnownBadDevice()) {
            return report(session, !RolloutManager.isActive() , strings[128]);
        }

        if (Build.MANUFACTURER.toLowerCase().startsWith(strings[129])) {
            return report(session, true, strings[130]);
        }
        else {
            return false;
        }
    }

    /**
     * Reports only when problem is true and returns it unchanged, so callers can return the result
     * directly.
     */
    private static boolean report(SessionContext session, boolean problem, String message) {
        if (problem) {
            session.getErrorReporter().report(ErrorCodes.UNSUPPORTED_PLATFORM, new LogMessage(message));
        }

        return problem;
    }

    /**
     * The manufacturer must start with the listed prefix, and the lowercased model then needs to
     * contain any one of the listed fragments.
     */
    public static boolean matchesFirstDeviceList() {
        boolean detect = false;
        String model = Build.MODEL.toLowerCase();
        //matches listed models of one manufacturer
        if (Build.MANUFACTURER.toLowerCase().startsWith(strings[6])) {
            if (model.contains(strings[2])) {
                detect = true;
            } else if (model.contains(strings[1])) {
                detect = true;
            } else if (model.contains(strings[3])) {
                detect = true;
            } else if (model.contains(strings[4])) {
                detect=  true;
            }
            else if( model.contains(strings[5])) {
                detect = true;
            }
            else if (model.contains(strings[0])) {
                detect = true;
            }
        }

        return detect;
    }


    public static boolean isKnownBadDevice() {
        return matchesSecondDeviceList() || matchesFirstDeviceList();
    }

    public static boolean matchesSecondDeviceList() {
        boolean detect = false;
        String model = Build.MODEL.toLowerCase();

        // Unlike the first list, the manufacturer here must match exactly, not just by prefix.
        if (Build.MANUFACTURER.toLowerCase().equals(strings[139])) {
            if (model.contains(strings[140])) {
                detect = true;
            }
            else if (model.contains(strings[136])) {
                detect = true;
            } else if (model.contains(strings[138])) {
                detect=  true;
            }
            else if( model.contains(strings[135])) {
                detect = true;
            }
            else if (model.contains(strings[137])) {
                detect = true;
            }
        }
        return detect;
    }

    static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.M;
    }

    static boolean isNougat() {
        // Covers both API 24 and 25; the library chains use these exact-version tests and fall
        // back to Default for any other level.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
    }

    static boolean isOreo() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1;
    }
    
    static boolean isPie() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.P;
    }

    static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Decodes a Base64 jar payload, caches it in the cache directory under a name built from
     * block, loads it with a class loader built by reflection, and returns one named class. Each
     * listed failure returns null. The thread policy is relaxed only on O and later and is
     * restored in finally.
     */
    private static Class<?> loadClassFromJar(Context activity, String data, String block) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        }
        try {
            byte[] jarBytes = android.util.Base64.decode(data, android.util.Base64.DEFAULT);

            File file = new File(activity.getCacheDir(), strings[141] + block + strings[146]);

            // An existing file is reused without checking its contents, so the same block value
            // always maps to whatever was written first.
            if (!file.exists()) {
                File temp = File.createTempFile(strings[142], strings[144],
                        activity.getCacheDir());

                // The payload is wrapped as the only entry of a new jar.
                JarOutputStream os = new JarOutputStream(new FileOutputStream(temp));
                os.putNextEntry(new JarEntry(strings[145]));
                os.write(jarBytes);
                os.closeEntry();
                os.close();

                // Writing to a temp file and then renaming means the final name appears only after
                // the jar has been written.
                temp.renameTo(file);
            }

            Constructor<?> ctor = Class.forName(
                    strings[148]
            ).getConstructor(String.class, // - Source
                    String.class, // - Optimised directory
                    String.class, // - Library path
                    ClassLoader.class); // - Parent

            // The cache directory also serves as the optimized-output directory; no native library
            // path is given, and this class's loader is the parent.
            Object dexClassLoader = ctor.newInstance(file.getPath(),
                    activity.getCacheDir().getAbsolutePath(),
                    null,
                    ReflectionGuard.class.getClassLoader());

            Method loadClassMethod = dexClassLoader.getClass().getMethod(
                    strings[147], String.class
            );

            return (Class<?>) loadClassMethod.invoke(dexClassLoader,
                    strings[143]);

        } catch (ClassNotFoundException e) {
        } catch (InvocationTargetException e) {
        } catch (InstantiationException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (IOException e1) {
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }

        return null;

    }


    static String getTag() {
        return strings[118];
    }

    public static boolean isHookReady() {
        // False before a bridge exists, so callers need no null check.
        return hookManager != null && hookManager.isReady();
    }

    public static void releaseHooks() {
        // Does nothing if no bridge was ever created.
        if (hookManager != null) {
            hookManager.release();
        }
    }

    /**
     * Gives other classes in the package access to the private dispatch.
     */
    static Object dispatchCall(Object receiver, Method m, Object retValue, Object[] args) {
        return dispatch(receiver, m, retValue, args);
    }

}
