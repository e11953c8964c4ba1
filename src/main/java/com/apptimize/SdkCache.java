/*
 * Decides when this object is built whether local diagnostic logging is on for the current user
 * and process, and keeps that state for later logging and reporting. The constructor loads two
 * timed values through CacheFiles, reads and then deletes a one-shot cache file, and derives a
 * reason string from that file, a marker in the primary value, or the timing of the two values.
 * Any such reason also adds the user id to a stored set. Stored user-id sets then set isListed and
 * forceEnabled. Afterwards applyServerConfig can force logging on, logMessage filters and prefixes
 * messages, and reportPending sends the recorded reasons through the session's error reporter.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.text.format.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkCache {
    /**
     * Every literal used by this class comes from this table by index, so reordering entries
     * silently changes file names, preference keys and log text.
     */
    private static final String[] STRINGS = decode(new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
    });

    private static final String logTag = SdkCache.class.getSimpleName();

    private final Context appContext;

    private final File cacheFile;
    private final boolean isDebug;
    private String processName = "";
    private final boolean isListed;

    /**
     * Package-visible and nullable; null means no stored value was found or the constructor
     * returned early.
     */
    TimedValue primaryConfig = null;
    TimedValue secondaryConfig = null;

    /**
     * Holds the reason found at startup; null or empty means there is nothing for reportPending to
     * send as cached state.
     */
    private String cachedValue = null;
    private boolean enabled = false;
    /**
     * Set from a stored user set or by applyServerConfig; it makes logMessage use the per-user
     * prefix.
     */
    private boolean forceEnabled = false;

    // strings are stored XOR-masked and unmasked once at class load
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                // The mask depends only on the character's position modulo 5, so positions 0, 5,
                // 10 and so on share one mask, and a second pass with the same masks restores the
                // input.
                switch (pos % 5) {
                    case 0:
                        mask = 4;
                        break;
                    case 1:
                        mask = 98;
                        break;
                    case 2:
                        mask = 119;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    default:
                        mask = 6;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            // Interned so equal entries share one instance.
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Release builds that don't ask for a per-process id skip all file and preference work and
     * leave logging enabled, not listed and not forced.
     */
    public SdkCache(Context context, SessionContext sessionContext, boolean alternate_process_id, boolean isDebug) {
        appContext = context.getApplicationContext();
        this.isDebug = isDebug;
        if (!isDebug) {
            if (!alternate_process_id) {
                cacheFile = null;
                isListed = false;
                cachedValue = null;
                forceEnabled = false;
                enabled = true;
                return;
            }
        }
        // Before KitKat every build takes the same early exit, so final fields such as cacheFile
        // must be assigned on each branch before returning.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            cacheFile = null;
            isListed = false;
            cachedValue = null;
            forceEnabled = false;
            enabled = true;
            Apptimize.logMessage(STRINGS[25]);
            return;
        }

        // Any failure in the process lookup is swallowed, leaving processName empty, and the keys
        // and file name then fall back to their process-independent forms.
        if (alternate_process_id) {
            try {
                int pid = android.os.Process.myPid();
                List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(STRINGS[24])).getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo rpi : processes) {
                    if (rpi.pid == pid) {
                        processName = rpi.processName;
                        break;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Must run after processName is set, because the key includes the process name when one
        // was found.
        primaryConfig = CacheFiles.loadTimedValue(context, sessionContext, buildPrimaryKey());
        if (primaryConfig != null) {
            ApptimizeLogger.debugLocalOnly(logTag, STRINGS[32] + primaryConfig.getDate().getTime() + " " + primaryConfig.getDate() + STRINGS[30] + primaryConfig.getValue());
        }
        secondaryConfig = CacheFiles.loadTimedValue(context, sessionContext, buildSecondaryKey());
        if (secondaryConfig != null) {
            ApptimizeLogger.debugLocalOnly(logTag, STRINGS[31] + secondaryConfig.getDate().getTime() + " " + secondaryConfig.getDate());
        }

        // thread strict mode may stop us reading, so bypass that rule temporarily
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskReads();

        try {
            // read in from the file system
            cacheFile = new File(context.getCacheDir(), buildCacheFileName());
            cachedValue = readCacheFile();
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }

        // if the file was found, record it and delete it
        if (cachedValue != null) {
            // The file is one-shot: its content becomes the reason, the user id is recorded, and
            // deletion is attempted without checking the result.
            saveUserId();
            // try to delete it, but this may not be possible
            cacheFile.delete();
        }

        // A matching marker overwrites any reason taken from the cache file with a fixed reason,
        // and the user id is recorded again.
        if (primaryConfig != null && primaryConfig.getValue() != null && primaryConfig.getValue().length() > 0) {
            // check the first part of the primary value against a known marker
            String[] parts = primaryConfig.getValue().split("");
            if (parts.length > 0 && parts[0].equals(STRINGS[28])) {
                cachedValue = STRINGS[23];
                saveUserId();
            }
        }

        // primary is not at least a minute newer than secondary
        if (cachedValue == null && primaryConfig != null && secondaryConfig != null) {
            // Fires when primary is less than a minute newer than secondary, for example primary
            // 100000 ms and secondary 50000 ms gives 100000 < 110000; primary 120000 ms does not.
            if (primaryConfig.getDate().getTime() < secondaryConfig.getDate().getTime() + DateUtils.MINUTE_IN_MILLIS) {
                cachedValue = STRINGS[27];
                saveUserId();
            }
        }

        {
            // Membership is checked with the current user id, so a missing or unreadable set gives
            // an empty set and a false result.
            Set<String> listed = loadUserSet(STRINGS[26]);
            isListed = listed.contains(ExceptionFormatter.getUserId());

            ApptimizeLogger.debugLocalOnly(logTag, STRINGS[29] + isListed + STRINGS[34] + listed);

            listed = loadUserSet(STRINGS[33]);
            forceEnabled = listed.contains(ExceptionFormatter.getUserId());
            // This replaces the default false, so outside the early-exit branches logging starts
            // on only for force-listed users.
            enabled = forceEnabled;
        }
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(boolean val) {
        enabled = val;
    }

    /**
     * True only when the user is neither listed nor enabled.
     */
    public synchronized boolean isBlocked() {
        return !isListed && !enabled;
    }

    /**
     * Returns null when the file is absent, empty or unreadable, because Scanner.next throws on
     * empty input and the catch turns that into null.
     */
    public String readCacheFile() {
        if (!cacheFile.exists()) {
            return null;
        }

        String results = null;

        Scanner scanner = null;
        try {
            scanner = new Scanner(cacheFile, STRINGS[10]);
            results = scanner.useDelimiter(STRINGS[11]).next();
        } catch (Exception ex) {
            ApptimizeLogger.debugLocalOnly(logTag, STRINGS[12] + ex);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return results;
    }

    /**
     * Returns false when the write or the close fails; a failing close replaces the true returned
     * by the try block, and the thread policy is restored on every path.
     */
    public synchronized boolean writeCacheFile(String data) {
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();

        try {
            FileOutputStream stream = null;

            try {
                stream = new FileOutputStream(cacheFile);

                byte[] dataBytes = data.getBytes(STRINGS[36]);
                stream.write(dataBytes, 0, dataBytes.length);
                stream.flush();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        return false;
                    }
                }
            }
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

    public synchronized void deleteCacheFile() {
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

    /**
     * Returns an empty set when the key is absent; on malformed JSON it logs and returns whatever
     * elements were added before the failure.
     */
    private synchronized Set<String> loadUserSet(String key) {
        Set<String> allListed = new HashSet<String>();

        String json = PreferenceStore.getInstance().getString(appContext, key, null);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); ++i) {
                    allListed.add(array.getString(i));
                }
            } catch (JSONException e) {
                ApptimizeLogger.error(logTag, STRINGS[37], e);
            }
        }

        return allListed;
    }

    private synchronized void storeValue(String key, String value) {
        PreferenceStore.getInstance().putString(appContext, key, value);
    }

    /**
     * A missing or non-array key gives an empty set, and an element that can't be read as a string
     * is logged and skipped without ending the loop.
     */
    private static Set<String> parseStringSet(JSONObject config, String key) {
        Set<String> ret = new HashSet<String>();

        JSONArray array = config.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                try {
                    ret.add(array.getString(i));
                } catch (JSONException e) {
                    ApptimizeLogger.error(logTag, STRINGS[35], e);
                }
            }
        }
        return ret;
    }

    /**
     * The finally block runs the membership check even if storing the other set throws.
     */
    public void applyServerConfig(JSONObject jsonResponse) {
        Set<String> disabled = parseStringSet(jsonResponse, STRINGS[18]);

        try {
            Set<String> enabledUsers = parseStringSet(jsonResponse, STRINGS[19]);
            storeValue(STRINGS[17], new JSONArray(enabledUsers).toString());
        } finally {
            // Both flags are set under the lock, but the callback runs outside it and only when
            // logging changed from off to on, so repeated configs don't call it again.
            if (disabled.contains(ExceptionFormatter.getUserId())) {
                boolean wasEnabled = true;
                synchronized (this) {
                    if (!enabled) {
                        wasEnabled = false;
                    }
                    enabled = true;
                    forceEnabled = true;
                }
                if (!wasEnabled) {
                    Apptimize.onLoggingEnabled();
                }
            }
        }
    }

    /**
     * The set ignores a duplicate id, so calling this more than once for one user stores it only
     * once.
     */
    private void saveUserId() {
        String id = ExceptionFormatter.getUserId();
        ApptimizeLogger.warningTagged(logTag, STRINGS[21] + cachedValue);
        Set<String> old = loadUserSet(STRINGS[22]);
        old.add(id);
        storeValue(STRINGS[20], new JSONArray(old).toString());
    }

    /**
     * The process name is part of the name when known, so each process reads and deletes its own
     * file.
     */
    private String buildCacheFileName() {
        if (processName.equals("")) {
            return STRINGS[39] + ExceptionFormatter.getUserId();
        }

        return STRINGS[38] + processName + "" + ExceptionFormatter.getUserId();
    }

    /**
     * Both key builders add the process name so that each process keeps separate timed values.
     */
    private String buildPrimaryKey() {
        if (processName.equals("")) {
            return STRINGS[14];
        }

        return STRINGS[13] + processName;
    }

    private String buildSecondaryKey() {
        if (processName.equals("")) {
            return STRINGS[16];
        }

        return STRINGS[15] + processName;
    }

    private String getDefaultKey() {
        return STRINGS[0];
    }

    /**
     * Gives the location of the primary value for the current process key, not the one-shot cache
     * file.
     */
    public String getCacheFilePath(Context context) {
        File primaryFile = CacheFiles.getFile(context, buildPrimaryKey());
        return primaryFile.getAbsolutePath();
    }

    /**
     * BuildFlags.useDeviceStorage chooses between DeviceUtils' cache location and the CacheFiles
     * directory for the default key.
     */
    public String getStatePath(Context context) {
        File primaryFile;
        if (BuildFlags.useDeviceStorage) {
            primaryFile = new File(DeviceUtils.getCacheFile(), getDefaultKey());
        } else {
            primaryFile = CacheFiles.getFile(context, getDefaultKey());
        }
        return primaryFile.getAbsolutePath();
    }

    /**
     * Returns false without logging when disabled; otherwise it returns true even for an unmatched
     * level, which logs nothing.
     */
    public boolean logMessage(ApptimizeOptions.LogLevel messageLoggingLevel, String tag, String msg) {
        if (!isEnabled()) {
            return false;
        }

        String prefix = STRINGS[6];
        
        // The force prefix, which includes the user id, takes priority over the debug prefix.
        if (forceEnabled) {
            prefix = STRINGS[3] + ExceptionFormatter.getUserId() + STRINGS[4];
            
        } else if (isDebug) {
            prefix = STRINGS[5];
        }
        msg = prefix + msg;
        
        switch (messageLoggingLevel) {
        case DEBUG:
            ApptimizeLogger.debugTaggedLocalOnly(tag, msg);
            break;
        case VERBOSE:
            ApptimizeLogger.verboseTaggedLocalOnly(tag, msg);
            break;
        case INFO:
            ApptimizeLogger.infoTaggedLocalOnly(tag, msg);
            break;
        case WARNING:
            ApptimizeLogger.warningTaggedLocalOnly(tag, msg);
            break;
        case ERROR:
            ApptimizeLogger.errorTaggedLocalOnly(tag, msg);
            break;
        default:
            break;
        }

        return true;
    }

    /**
     * The primary value is reported at most once because it is cleared after reporting, while the
     * cached reason is sent again on every call.
     */
    public void reportPending(SessionContext sessionContext) {
        if (primaryConfig != null) {
            Map<String, Object> metadata = new HashMap<String, Object>();
            if (primaryConfig.getValue() != null && primaryConfig.getValue().length() > 0) {
                metadata.put(STRINGS[1], primaryConfig.getValue());
            }

            sessionContext.getErrorReporter().report(ErrorCodes.PRIMARY_CONFIG, metadata);
            primaryConfig = null;
        }

        // A listed user with no reason still gets a cached-state report, but without metadata.
        if (cachedValue != null && cachedValue.length() != 0 ) {
            Map<String, Object> metadata = new HashMap<String, Object>();
            metadata.put(STRINGS[2], cachedValue);
            sessionContext.getErrorReporter().report(ErrorCodes.CACHED_STATE, metadata);
        } else if (isListed) {
            // listed, but no cached reason to report
            sessionContext.getErrorReporter().report(ErrorCodes.CACHED_STATE);
        }
    }

    /**
     * listFiles returns null when the directory can't be listed, and that case is skipped.
     */
    public static void cleanStaleFiles(Context context, SessionContext ctx) {
        File[] files = CacheFiles.getDirectory(context).listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.getName().startsWith(STRINGS[7])) {
                    // The three prefixes are handled the same way, and the loaded value is
                    // discarded.
                    CacheFiles.loadTimedValue(context, ctx, file.getName());
                } else if (file.getName().startsWith(STRINGS[8])) {
                    CacheFiles.loadTimedValue(context, ctx, file.getName());
                } else if (file.getName().startsWith(STRINGS[9])) {
                    CacheFiles.loadTimedValue(context, ctx, file.getName());
                }
            }
        }
    }
}
