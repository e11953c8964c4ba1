/*
 * Routes every public log call into one of two private dispatch methods, which decide whether a
 * message reaches the remote sink, the Android log, both or neither. They decide from the build
 * flag, a forcing flag, a local-only flag and a shared static level. Each wrapper fixes the level
 * and the two flags, and the overloads that take a throwable go to the six-argument dispatch.
 * Outside debug builds only the tagged wrappers log, the caller's tag is replaced by a fixed entry
 * of the message table, and Android output is filtered by the level set through setLevel.
 */
package com.apptimize;

import android.util.Log;

/**
 * Logging facade that writes to the Android log and to the remote log sink.
 */
public class ApptimizeLogger {

    public static boolean debugEnabled;

    /**
     * Starts at VERBOSE. It is read only by the two dispatch methods, and only outside debug
     * builds, to filter Android output; it never filters the remote sink.
     */
    private static ApptimizeOptions.LogLevel level = ApptimizeOptions.LogLevel.VERBOSE;

    /**
     * Twelve entries, filled once at class load. Indices 0 to 5 serve the five-argument dispatch:
     * index 4 is its fixed tag and the rest are level prefixes. Indices 6 to 11 serve the
     * throwable dispatch, with index 7 as its tag.
     */
    private static final String[] messages;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", ""};
        messages = new String[encoded.length];
        // Each entry keeps the index it has in the source array, so the fixed index lookups in
        // dispatch depend on this order.
        for (int index = 0; index < encoded.length; index++) {
            messages[index] = decode(encoded[index]);
        }
    }

    // XOR-decodes each character with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            // The key depends only on the position modulo 5. For example, character 7 uses the
            // same key as character 2, namely 70, and the string keeps its length.
            int key;
            switch (index % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning returns the canonical shared instance of each decoded string.
        return new String(chars).intern();
    }

    /**
     * Applies from the next dispatch onward. It only filters Android output in non-debug builds;
     * debug builds and the remote sink ignore it.
     */
    public static void setLevel(ApptimizeOptions.LogLevel level) {
        ApptimizeLogger.level = level;
    }

    /**
     * Copies a throwable chain recursively, keeping for each link only its message and its first
     * stack frame. The copies are plain Throwables, so the original exception classes are not
     * carried over. For example, an exception with 40 frames whose cause has 12 frames becomes two
     * Throwables with one frame each. A null input ends the recursion and is returned unchanged.
     */
    private static Throwable trimThrowable(Throwable throwable) {
        if (throwable == null) {
            return null;
        }

        Throwable simple = new Throwable(
                throwable.getMessage(),
                trimThrowable(throwable.getCause()));

        // The constructor fills in the stack of this call site, so both branches overwrite it. An
        // original with no frames yields a copy with none, rather than the trimming method's own
        // frames.
        if (throwable.getStackTrace().length == 0) {
            simple.setStackTrace(new StackTraceElement[0]);
        } else {
            simple.setStackTrace(new StackTraceElement[]{throwable.getStackTrace()[0]});
        }

        return simple;
    }

    public static String stackTraceOf(Throwable throwable) {
        // Android's helper returns an empty string for a null throwable.
        return Log.getStackTraceString(throwable);
    }

    /**
     * These methods log only in debug builds, to the remote log sink and to the Android log.
     */
    public static void debug(String tag, String message) {
        // With both flags false, the message is dropped outside debug builds; in debug builds it
        // goes to the remote sink and the Android log.
        dispatch(ApptimizeOptions.LogLevel.DEBUG, false, false, tag, message);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        // Overloads with a throwable use the six-argument dispatch, which has its own prefix
        // entries and may trim the throwable.
        dispatch(ApptimizeOptions.LogLevel.DEBUG, false, false, tag, message, throwable);
    }

    public static void error(String tag, String message) {
        dispatch(ApptimizeOptions.LogLevel.ERROR, false, false, tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        dispatch(ApptimizeOptions.LogLevel.ERROR, false, false, tag, message, throwable);
    }

    public static void info(String tag, String message) {
        dispatch(ApptimizeOptions.LogLevel.INFO, false, false, tag, message);
    }

    public static void info(String tag, String message, Throwable throwable) {
        dispatch(ApptimizeOptions.LogLevel.INFO, false, false, tag, message, throwable);
    }

    public static void verbose(String tag, String message) {
        dispatch(ApptimizeOptions.LogLevel.VERBOSE, false, false, tag, message);
    }

    public static void warning(String tag, String message) {
        dispatch(ApptimizeOptions.LogLevel.WARNING, false, false, tag, message);
    }

    public static void warning(String tag, String message, Throwable throwable) {
        dispatch(ApptimizeOptions.LogLevel.WARNING, false, false, tag, message, throwable);
    }

    /**
     * These methods also log in non-debug builds, there under a fixed tag and only
     * if the configured level allows it; they are sent to the remote log sink as well.
     */
    public static void debugTagged(String tag, String message) {
        // Setting the forcing flag lets the message through in non-debug builds, where the
        // caller's tag is swapped for the fixed one.
        dispatch(ApptimizeOptions.LogLevel.DEBUG, true, false, tag, message);
    }

    public static void errorTagged(String tag, String message) {
        dispatch(ApptimizeOptions.LogLevel.ERROR, true, false, tag, message);
    }

    public static void errorTagged(String tag, String message, Throwable throwable) {
        dispatch(ApptimizeOptions.LogLevel.ERROR, true, false, tag, message, throwable);
    }

    public static void infoTagged(String tag, String message) {
        dispatch(ApptimizeOptions.LogLevel.INFO, true, false, tag, message);
    }

    public static void infoTagged(String tag, String message, Throwable throwable) {
        dispatch(ApptimizeOptions.LogLevel.INFO, true, false, tag, message, throwable);
    }

    public static void verboseTagged(String tag, String message) {
        dispatch(ApptimizeOptions.LogLevel.VERBOSE, true, false, tag, message);
    }

    public static void warningTagged(String tag, String message) {
        dispatch(ApptimizeOptions.LogLevel.WARNING, true, false, tag, message);
    }

    public static void warningTagged(String tag, String message, Throwable throwable) {
        dispatch(ApptimizeOptions.LogLevel.WARNING, true, false, tag, message, throwable);
    }

    /**
     * These methods log under the provided tag only in debug builds,
     * and only to the Android log, not to the remote log sink.
     */
    public static void debugLocalOnly(String tag, String message) {
        // Setting the local-only flag skips the remote sink; without forcing, nothing is logged
        // outside debug builds.
        dispatch(ApptimizeOptions.LogLevel.DEBUG, false, true, tag, message);
    }

    public static void debugLocalOnly(String tag, String message, Throwable t) {
        dispatch(ApptimizeOptions.LogLevel.DEBUG, false, true, tag, message, t);
    }

    public static void errorLocalOnly(String tag, String message) {
        dispatch(ApptimizeOptions.LogLevel.ERROR, false, true, tag, message);
    }

    public static void errorLocalOnly(String tag, String message, Throwable t) {
        dispatch(ApptimizeOptions.LogLevel.ERROR, false, true, tag, message, t);
    }

    public static void infoLocalOnly(String tag, String message) {
        dispatch(ApptimizeOptions.LogLevel.INFO, false, true, tag, message);
    }

    public static void infoLocalOnly(String tag, String message, Throwable t) {
        dispatch(ApptimizeOptions.LogLevel.INFO, false, true, tag, message, t);
    }

    public static void warningLocalOnly(String tag, String message) {
        dispatch(ApptimizeOptions.LogLevel.WARNING, false, true, tag, message);
    }

    public static void warningLocalOnly(String tag, String message, Throwable t) {
        dispatch(ApptimizeOptions.LogLevel.WARNING, false, true, tag, message, t);
    }

    /**
     * Like the tagged methods, these also log in non-debug builds under a fixed tag,
     * but they write only to the Android log, not to the remote log sink.
     */
    public static void debugTaggedLocalOnly(String tag, String message) {
        // With both flags set, these are the only wrappers that log in non-debug builds without
        // reaching the remote sink.
        dispatch(ApptimizeOptions.LogLevel.DEBUG, true, true, tag, message);
    }

    public static void errorTaggedLocalOnly(String tag, String message) {
        dispatch(ApptimizeOptions.LogLevel.ERROR, true, true, tag, message);
    }

    public static void errorTaggedLocalOnly(String tag, String message, Throwable throwable) {
        dispatch(ApptimizeOptions.LogLevel.ERROR, true, true, tag, message, throwable);
    }

    public static void infoTaggedLocalOnly(String tag, String message) {
        dispatch(ApptimizeOptions.LogLevel.INFO, true, true, tag, message);
    }

    public static void verboseTaggedLocalOnly(String tag, String message) {
        dispatch(ApptimizeOptions.LogLevel.VERBOSE, true, true, tag, message);
    }

    public static void warningTaggedLocalOnly(String tag, String message) {
        dispatch(ApptimizeOptions.LogLevel.WARNING, true, true, tag, message);
    }

    public static void warningTaggedLocalOnly(String tag, String message, Throwable throwable) {
        dispatch(ApptimizeOptions.LogLevel.WARNING, true, true, tag, message, throwable);
    }

    private static void dispatch(ApptimizeOptions.LogLevel level,
                                 boolean forceLogToLog,
                                 boolean androidOnly,
                                 String tag,
                                 String message) {
        // Outside debug builds only forced messages are logged, always under the fixed tag
        if (!BuildFlags.debug) {
            // Getting past this check outside debug builds means the call came from a tagged
            // wrapper.
            if (!forceLogToLog) {
                return;
            }
            // The fixed tag replaces the parameter before either output call, so both the remote
            // sink and the Android log see it.
            tag = messages[4];
        }

        if (!androidOnly) {
            // The remote sink is called before the level check, so it receives every message that
            // passed the build check, whatever the configured level. It gets no throwable from
            // this overload.
            RemoteLogSink.log(level.name(), tag, message, null);
        }

        // Debug builds ignore the configured level
        if (!BuildFlags.debug && ApptimizeLogger.level.ordinal() > level.ordinal()) {
            // For example, if the configured level had ordinal 3 and the message ordinal 1, then 3
            // > 1 and the Android write is skipped; equal ordinals pass.
            return;
        }

        // Each level prepends its own table entry to the message. A level absent from this switch
        // writes nothing to the Android log, even though the remote sink has already been called.
        switch (level) {
            case DEBUG:
                android.util.Log.d(tag, messages[1] + message);
                break;
            case INFO:
                android.util.Log.i(tag, messages[0] + message);
                break;
            case WARNING:
                android.util.Log.w(tag, messages[2] + message);
                break;
            case ERROR:
                android.util.Log.e(tag, messages[5] + message);
                break;
            case VERBOSE:
                android.util.Log.v(tag, messages[3] + message);
                break;
        }
    }

    private static void dispatch(ApptimizeOptions.LogLevel level,
                                 boolean forceLogToLog,
                                 boolean androidOnly,
                                 String tag,
                                 String message,
                                 Throwable throwable) {
        // Outside debug builds only forced messages are logged, always under the fixed tag
        if (!BuildFlags.debug) {
            if (!forceLogToLog) {
                return;
            }
            // This overload takes its fixed tag from index 7, not the index 4 used by the
            // five-argument dispatch.
            tag = messages[7];
        }

        // Trimming happens before both outputs, so the remote sink and the Android log receive the
        // same shortened chain. Debug builds always keep the full throwable.
        if (ReflectionGuard.isInCapture() && !BuildFlags.debug) {
            // Keep only the message and top stack frame of each throwable in the chain
            throwable = trimThrowable(throwable);
        }

        if (!androidOnly) {
            // Unlike the five-argument overload, this one forwards the throwable, possibly
            // trimmed, to the remote sink.
            RemoteLogSink.log(level.name(), tag, message, throwable);
        }

        // Debug builds ignore the configured level
        if (!BuildFlags.debug && ApptimizeLogger.level.ordinal() > level.ordinal()) {
            return;
        }

        // Android's three-argument log calls append the throwable's stack trace after the prefixed
        // message.
        switch (level) {
            case DEBUG:
                android.util.Log.d(tag, messages[6] + message, throwable);
                break;
            case INFO:
                android.util.Log.i(tag, messages[10] + message, throwable);
                break;
            case WARNING:
                android.util.Log.w(tag, messages[9] + message, throwable);
                break;
            case ERROR:
                android.util.Log.e(tag, messages[11] + message, throwable);
                break;
            case VERBOSE:
                android.util.Log.v(tag, messages[8] + message, throwable);
                break;
        }
    }
}
