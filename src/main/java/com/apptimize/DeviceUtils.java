/*
 * Gathers device and app facts for the SDK: install and stored keys, first-run and version-change
 * flags, debuggable status, CPU ABI, process names, clipboard text, the foreground activity and a
 * JSON device summary. Most methods are static and independent. Several cache their answer in
 * static fields on first call, so later calls return the same value for the life of the class.
 * Keys, log messages and lookup names come from the strings table, which static initialization
 * fills before the static block reads it. Persistent values go through the PreferenceStore
 * singleton, and UI work goes through mainHandler.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {

    public static final String TAG = DeviceUtils.class.getSimpleName();

    /**
     * Tri-state cache filled by checkVersion: null means not checked yet.
     */
    private static Boolean firstRun = null;
    /**
     * Filled together with firstRun by the same checkVersion call, so whichever getter runs first
     * fills both.
     */
    private static Boolean versionChanged = null;

    // Decoded string table; must be initialized before the static block below uses it.
    static final String[] strings = new String[] {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };

    /**
     * Subject-name parts that a signing certificate must contain, all of them, for checkSignature
     * to count the app as debuggable.
     */
    private static final Set<String> requiredCertParts;
    /**
     * Handler on the main looper, or null if no main looper existed when the class loaded.
     */
    private static final Handler mainHandler;

    static {
        // Built from table entries 51 to 53, so it depends on strings being set up first.
        requiredCertParts = new HashSet<>(Arrays.asList(DeviceUtils.strings[51], DeviceUtils.strings[52],
                DeviceUtils.strings[53]));

        // When there is no main looper, handler stays null and runOnUiThread falls back to the
        // executor instead of posting.
        Handler handler = null;
        if (Looper.getMainLooper() != null) {
            handler = new Handler(Looper.getMainLooper());
        }
        mainHandler = handler;
    }

    /**
     * Returns the install id, reading the stored value first and only running an update when none
     * is stored.
     */
    public static String getInstallId(final Context context, final SessionContext sc)
    {
        final Context appContext = context.getApplicationContext();
        // The AtomicReference lets InstallIdCallback hand a value back out of the update call.
        final AtomicReference<String> idRef = new AtomicReference<>(null);

        idRef.set(PreferenceStore.getInstance().getString(appContext, strings[24], null));

        // If nothing is stored, the result is whatever the callback leaves in idRef, which stays
        // null unless the callback sets it.
        if (idRef.get() == null) {
            PreferenceStore.getInstance().update(appContext, new InstallIdCallback(idRef));
        }

        return idRef.get();
    }

    /**
     * The first call runs checkVersion; later calls reuse the cached flag.
     */
    public static boolean isFirstRun(Context context, SessionContext sc)
    {
        if (firstRun == null)
        {
            checkVersion(context, sc);
        }
        return firstRun;
    }

    public static boolean hasVersionChanged(Context context, SessionContext sc)
    {
        if (versionChanged == null)
        {
            checkVersion(context, sc);
        }
        return versionChanged;
    }

    /**
     * Compares "versionName versionCode" with the stored string and records whether this is a
     * first run and whether the version changed.
     */
    private static void checkVersion(Context context, SessionContext sc)
    {
        PackageManager pm;
        PackageInfo pi;
        String releaseVersion;
        String versionCode;
        String completeVersion;

        // Both flags are set before any failure can return, so the getters never unbox a null even
        // when the package lookup fails.
        firstRun = false;
        versionChanged = false;

        pm = context.getPackageManager();
        try
        {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            ApptimizeLogger.error(TAG, strings[11], e);
            return;
        }

        releaseVersion = pi.versionName;
        versionCode = Integer.toString(pi.versionCode);

        // For versionName "1.2" and versionCode 12 this gives "1.2 12".
        completeVersion = releaseVersion + " " + versionCode;
        String storedVersion = PreferenceStore.getInstance().getString(context, strings[10], null);

        // Only a missing stored value counts as a first run; a stored "1.1 11" against "1.2 12"
        // sets versionChanged but leaves firstRun false.
        firstRun = (storedVersion == null);

        // A null stored value also counts as a change, so a first run always sets versionChanged
        // too, and the current version is written.
        if (storedVersion == null || !completeVersion.equals(storedVersion))
        {
            versionChanged = true;
            PreferenceStore.getInstance().putString(context, strings[9], completeVersion);
        }
    }

    /**
     * Reads the stored key, or null if none has been saved.
     */
    public static String getStoredKey(Context context)
    {
        return PreferenceStore.getInstance().getString(context, strings[28], null);
    }

    /**
     * Writes through a PreferenceStore update callback rather than a direct putString.
     */
    public static void setStoredKey(final Context context, final String userId)
    {
        PreferenceStore.getInstance().update(context, new UserIdCallback(userId));
    }

    // Returns true if currently on the application's main UI thread.
    public static boolean isOnMainThread()
    {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * False when no activity can be found or the activity lacks window focus.
     */
    public static boolean isActivityFocused(Context context)
    {
        Activity activity = findActivity(context);
        return activity != null && activity.hasWindowFocus();
    }

    /**
     * Tries three routes in order: the context itself, the base of a ContextWrapper, then a
     * reflective scan of the activity records. Any reflective failure is logged locally and yields
     * null.
     */
    public static Activity findActivity(Context context)
    {
        if (context instanceof Activity)
            return (Activity) context;

        // Only one level of wrapping is unwrapped; a wrapper around a wrapper falls through to the
        // reflective scan.
        if (context instanceof ContextWrapper)
        {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base instanceof Activity)
                return (Activity) base;
        }

        // Paired with releaseHooks in the finally block, so the release runs on every return and
        // on every exception.
        ReflectionGuard.isHookReady();
        try
        {
            // Look up the first non-paused activity record via reflection.
            Class<?> activityThread = Class.forName(strings[45]);
            Object atInstance = activityThread.getMethod(strings[37]).invoke(null);
            Field f = activityThread.getDeclaredField(strings[42]);
            f.setAccessible(true);
            Object activityRecords = f.get(atInstance);

            if (activityRecords == null)
                return null;

            // The records are read as a raw Map, and only their values are scanned.
            for (Object activityRecord : ((Map) activityRecords).values())
            {
                Class<?> activityRecordClass = activityRecord.getClass();
                f = activityRecordClass.getDeclaredField(strings[49]);
                f.setAccessible(true);
                // The boolean field is read on each record; the first record where it is false has
                // its activity field returned, so with several such records the map's iteration
                // order picks one.
                if (!f.getBoolean(activityRecord))
                {
                    f = activityRecordClass.getDeclaredField(strings[44]);
                    f.setAccessible(true);
                    return (Activity) f.get(activityRecord);
                }
            }
            // No record matched, so there is no activity to return.
            return null;
        }
        catch (ClassNotFoundException e)
        {
            ApptimizeLogger.errorLocalOnly(TAG, strings[38], e);
            return null;
        }
        catch (IllegalAccessException e)
        {
            ApptimizeLogger.errorLocalOnly(TAG, strings[48], e);
            return null;
        }
        catch (InvocationTargetException e)
        {
            ApptimizeLogger.errorLocalOnly(TAG, strings[46], e);
            return null;
        }
        catch (NoSuchFieldException e)
        {
            ApptimizeLogger.errorLocalOnly(TAG, strings[39], e);
            return null;
        }
        catch (NoSuchMethodException e)
        {
            ApptimizeLogger.errorLocalOnly(TAG, strings[43], e);
            return null;
        }
        catch (ClassCastException e)
        {
            ApptimizeLogger.errorLocalOnly(TAG, strings[47], e);
            return null;
        }
        catch (NullPointerException e)
        {
            ApptimizeLogger.errorLocalOnly(TAG, strings[41], e);
            return null;
        }
        catch (Exception e)
        {
            ApptimizeLogger.errorLocalOnly(TAG, strings[40], e);
            return null;
        }
        finally {
            // Runs after every return and every catch above.
            ReflectionGuard.releaseHooks();
        }
    }

    /**
     * Cached result of checkSignature; null until isDebuggable is first called.
     */
    private static Boolean debuggable = null;

    /**
     * Synchronized so the check runs once even when several threads ask at the same time.
     */
    public static synchronized boolean isDebuggable(Context context, SessionContext sc)
    {
        if (debuggable == null)
            debuggable = checkSignature(context, sc);
        return debuggable;
    }

    /**
     * Returns true at once if the debuggable flag is set; otherwise returns true only if one of
     * the signing certificates has every required subject part. Lookup or factory failures return
     * false.
     */
    private static boolean checkSignature(Context context, SessionContext sc)
    {
        if (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))
            return true;

        PackageManager pm = context.getPackageManager();
        PackageInfo signedPackage;
        try {
            signedPackage = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            ApptimizeLogger.errorTagged(TAG, strings[2], e);
            return false;
        }

        CertificateFactory certFactory;

        try {
            certFactory = CertificateFactory.getInstance(strings[3]);
        } catch (CertificateException e) {
            ApptimizeLogger.errorTagged(TAG, strings[4], e);
            return false;
        }

        // A signature that cannot be parsed is logged and skipped, so one bad entry does not stop
        // the checks on the rest.
        for (Signature s : signedPackage.signatures) {
            X509Certificate cert;
            try {
                cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(s.toByteArray()));
            } catch (CertificateException e) {
                ApptimizeLogger.warning(TAG, strings[1], e);
                continue;
            }

            // The subject name is split into a set of parts, and a match needs all of
            // requiredCertParts, in any order.
            Set<String> certParts = new HashSet<>(Arrays.asList(cert.getSubjectX500Principal().getName().split("")));
            if (certParts.containsAll(requiredCertParts)) {
                return true;
            }

            // When a certificate does not match, it is reported only if the package is flagged
            // debuggable and a session context was passed.
            if ((0 != (signedPackage.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)) && null != sc) {
                sc.getErrorReporter().report(ErrorCodes.SIGNING_CERTIFICATE, new CertificateEvent(cert));
            }
        }

        return false;
    }

    /**
     * An explicit device name in the options wins over the built name.
     */
    public static String getDeviceName(ApptimizeOptions options, String installId)
    {
        if (options.getDeviceName() != null)
            return options.getDeviceName();
        // installId must have at least 6 characters; model "Pixel" and id "abcdef123" give "Pixel
        // abcdef".
        return Build.MODEL + " " + installId.substring(0, 6);
    }

    /**
     * Puts five entries in the JSON: two fixed table values, the OS release, the underTest flag
     * and the app version name.
     */
    public static JSONObject buildDeviceInfo(Context context, boolean underTest) throws JSONException
    {
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put(DeviceUtils.strings[21], DeviceUtils.strings[18]);
        deviceInfo.put(DeviceUtils.strings[20], DeviceUtils.strings[22]);
        deviceInfo.put(DeviceUtils.strings[19], Build.VERSION.RELEASE);
        deviceInfo.put(DeviceUtils.strings[16], underTest);
        deviceInfo.put(DeviceUtils.strings[17], getVersionName(context));
        return deviceInfo;
    }


    /**
     * Cached after the first call, since the ABI does not change while the process runs.
     */
    private static String cpuAbi = null;
    @SuppressWarnings("deprecation")
    public static String getCpuAbi() {
        if (cpuAbi != null)
            return cpuAbi;

        // On older platforms only the single CPU_ABI value exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android 5.0 introduces support for multiple ABIs, with
            // SUPPORTED_ABIS ordered by ABI preference.
            cpuAbi = Build.SUPPORTED_ABIS[0];
        } else {
            cpuAbi = Build.CPU_ABI;
        }

        return cpuAbi;
    }

    /**
     * Counts an ABI as unsupported only when it has the prefix in entry 30, is not exactly entry
     * 29 and is not an x86 ABI.
     */
    public static boolean isUnsupportedAbi()
    {
        String abi = getCpuAbi();
        if (abi.startsWith(DeviceUtils.strings[30]))
        {
            return !abi.equals(DeviceUtils.strings[29]) && !isX86Abi();
        }
        return false;
    }

    /**
     * Matches an exact name or a prefix, so several variants that share the prefix all count.
     */
    public static boolean isX86Abi()
    {
        String abi = getCpuAbi();
        return abi.equals(DeviceUtils.strings[35]) ||
                abi.startsWith(DeviceUtils.strings[34]);
    }

    public static boolean hasLegacyAbiSuffix()
    {
        String abi = getCpuAbi();
        return abi.endsWith(DeviceUtils.strings[36]);
    }

    public static boolean isBaseAbi()
    {
        String abi = getCpuAbi();
        return abi.equals(DeviceUtils.strings[50]);
    }

    /**
     * Off the main thread the clipboard is read on a helper thread and the caller blocks until it
     * finishes. On the main thread it is read directly, and a missing service, a SecurityException
     * or a NullPointerException all give null.
     */
    @SuppressWarnings("deprecation")
    private static ClipData getClipData(Context context) {
        ClipData clipData;
        ClipboardManager clipboard;

        if (!DeviceUtils.isOnMainThread())
        {
            // Read the clipboard on a separate thread and wait for it.
            AtomicReference<ClipData> clipDataRef = new AtomicReference<>(null);
            ClipboardReader reader = new ClipboardReader(context, clipDataRef);
            reader.start();
            try {
                reader.join();
            } catch (InterruptedException ex) {
                ApptimizeLogger.infoTagged(TAG, strings[14]);

                // Clear the interrupted status.
                Thread.interrupted();

                // An interrupted wait gives no clip rather than partial data.
                return null;
            }

            // Holds whatever the reader thread stored, which may be null.
            clipData = clipDataRef.get();

        } else
        {
            try {
                clipboard = (ClipboardManager) context.getSystemService(DeviceUtils.strings[12]);
                if (clipboard != null) {
                    clipData = clipboard.getPrimaryClip();
                } else {
                    ApptimizeLogger.warningTagged(TAG, DeviceUtils.strings[15]);
                    return null;
                }
            } catch (SecurityException e) {
                ApptimizeLogger.warningTagged(TAG, DeviceUtils.strings[13]);
                return null;
            } catch (NullPointerException e) {
                // A failure inside the clipboard manager is treated as no clip.
                return null;
            }
        }
        return clipData;
    }


    /**
     * Uses only the first clip item; returns null when there is no clip, no item, or the first
     * item has no text.
     */
    public static String getClipboardText(Context context) {
        ClipData data = getClipData(context);

        if (data == null || data.getItemCount() == 0)
        {
            ApptimizeLogger.verboseTagged(TAG, DeviceUtils.strings[5]);
            return null;
        }

        CharSequence textToCheck = data.getItemAt(0).getText();
        if (textToCheck == null) {
            return null;
        }
        return textToCheck.toString();
    }

    /**
     * Returns false if the package lookup fails or the current process name cannot be found, since
     * "" does not equal the main process name.
     */
    public static boolean isMainProcess(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ApptimizeLogger.errorTagged(TAG, DeviceUtils.strings[0]);
            return false;
        }

        String mainProcessName = packageInfo.applicationInfo.processName;
        String currentProcessName = getCurrentProcessName(context);

        // mainProcessName comes first, so a "" from getCurrentProcessName simply compares unequal.
        return  mainProcessName.equals(currentProcessName);
    }

    /**
     * True as soon as one activity declares a process other than the application's.
     */
    public static boolean hasSeparateProcessActivity(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activity : packageInfo.activities)
            {
                if (!activity.processName.equals(packageInfo.applicationInfo.processName))
                {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            ApptimizeLogger.errorTagged(TAG, DeviceUtils.strings[23]);
            // A failed lookup is treated as if a separate process exists, so callers take the more
            // careful path.
            return true;
        }
        return false;
    }

    /**
     * Finds the running process whose pid is this process's pid.
     */
    public static String getCurrentProcessName(Context context) {
        ActivityManager manager =
                (ActivityManager) context.getSystemService(DeviceUtils.strings[26]);

        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == android.os.Process.myPid()) {
                    return process.processName;
                }
            }
        } else {
            ApptimizeLogger.warningTagged(TAG, DeviceUtils.strings[25]);
            // A null process list gives "" rather than null, so callers can compare without a null
            // check.
            return "";
        }
        ApptimizeLogger.warningTagged(TAG, DeviceUtils.strings[27]);
        // Reached when no listed process has this pid.
        return "";
    }

    /**
     * Looks up the declared process of the named service class; returns "" when the service is not
     * declared or the package lookup fails.
     */
    public static String getServiceProcessName(Context context, String targetServiceClassName) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo packageInfo =
                    manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (packageInfo != null && packageInfo.services != null) {
                for (ServiceInfo serviceInfo : packageInfo.services) {
                    // Requires an exact match on the fully qualified service name.
                    if (serviceInfo.name != null && serviceInfo.name.equals(targetServiceClassName))
                        return serviceInfo.processName;
                }
            }
            ApptimizeLogger.warningTagged(TAG, DeviceUtils.strings[33] + targetServiceClassName + DeviceUtils.strings[31]);
            return "";
        } catch (PackageManager.NameNotFoundException e) {
            ApptimizeLogger.errorTagged(TAG, DeviceUtils.strings[32]);
            return "";
        }
    }

    public static String getVersionName(Context context)
    {
        PackageInfo pInfo;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ApptimizeLogger.error(TAG, strings[8], e);
            // A failed lookup returns the fallback from entry 7 instead of null.
            return strings[7];
        }
    }

    /**
     * Only the first letter is raised to upper case, so "samsung" and model "SM-G" give "Samsung
     * SM-G".
     */
    public static String getDeviceManufacturerModel()
    {
    	String manufacturer = Build.MANUFACTURER;

        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }

        return manufacturer + " " + Build.MODEL;
    }

    public static String getSdkVersion()
    {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    /**
     * Checks only the activity's own class for the annotation; a null activity gives false.
     */
    public static boolean isExplicitlyEnabled(Activity activityInstance)
    {
        return activityInstance != null &&
                activityInstance.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    /**
     * Wraps the task in a UiRunnable and posts it to the main thread, or submits it to the shared
     * executor when there is no main handler.
     */
    public static void runOnUiThread(UiTask task)
    {
        Runnable runnable = new UiRunnable(task);
        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
        else
            ExecutorHolder.executor.submit(runnable);
    }

    /**
     * Builds the File path under external storage without creating the file.
     */
    public static File getCacheFile() {

        // Allow the disk access without tripping StrictMode.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        File file = null;
        try {

            file = new File(Environment.getExternalStorageDirectory(), strings[6]);

        } finally {

            // Restored in finally so the caller's policy comes back even if building the path
            // throws.
            StrictMode.setThreadPolicy(originalPolicy);
        }
        return file;
    }

    /**
     * Tags this thread's network traffic with an id made from the thread id.
     */
    public static void tagThreadForTraffic() {
        int id = (int)Thread.currentThread().getId();
        // Ids from -256 to -1 are pushed up in steps of 100 until they leave that range: -256
        // becomes -156, then -56, then 44.
        while (id >= -256 && id <= -1) {
            id += 100;
        }
        TrafficStats.setThreadStatsTag(id);
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, using five fixed values in
     * turn, and returns the interned result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; ++i) {
            int k;
            // Index 7 gives 7 % 5 = 2, so that character is XORed with 41.
            switch(i%5) {
                case 0: {
                    k = 112;
                    break;
                }
                case 1: {
                    k = 85;
                    break;
                }
                case 2: {
                    k = 41;
                    break;
                }
                case 3: {
                    k = 63;
                    break;
                }
                default: {
                    k = 60;
                    break;
                }
            }

            chars[i] = (char)(chars[i] ^ k);
        }

        // Interning makes equal table entries share one String instance.
        return new String(chars).intern();
    }

}
