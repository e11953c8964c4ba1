/*
 * Records nested call, task and error events per thread, with timestamps and durations, into files
 * under the app's files directory. Each log method pushes a frame onto the calling thread's
 * ThreadTraceState, and finish pops the newest frame and writes its label, depth and elapsed time,
 * so a finish is expected only after an event that was actually recorded. Frames beyond maxDepth
 * are written at once without a duration, and any exception while tracing sets a static flag that
 * silences further event logging. Free-form messages go through log to the event file and through
 * logLocal to a second file, and writes are flushed by a delayed task on the main looper.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TraceLogger {
    /**
     * Message and label text used by index throughout the class, decoded once when the class
     * loads.
     */
    private static final String strings[] = new String[] {
/*0*/decode(""), decode(""), decode(""), decode(""), decode(""),
/*5*/decode(""), decode(""), decode(""), decode(""), decode(""),
/*10*/decode(""), decode(""), decode(""), decode(""), decode(""),
/*15*/decode(""), decode(""), decode(""), decode(""), decode(""),
/*20*/decode(""), decode(""), decode(""), decode(""), decode(""),
/*25*/decode(""), decode("")
    };

    /**
     * Singleton created lazily by getInstance; the static log and logLocal do nothing while it is
     * null.
     */
    public static TraceLogger current = null;
    public static int counter = 0;
    final static String TAG = TraceLogger.class.getSimpleName();
    /**
     * Frames deeper than this are not stored; pushFrame writes them immediately instead.
     */
    static int maxDepth = 4;
    static int maxPending = 50;
    /**
     * Per-thread trace state keyed by thread id, guarded by synchronizing on the map itself.
     */
    private ThreadStateMap threadStates = new ThreadStateMap(this);
    /**
     * Cache of Method.toString results, so each method's label is built once.
     */
    private Map<Method, String> methodNames = new HashMap<Method, String>();
    /**
     * Caches the isTraced decision per Method as 1 or 0; entries are never removed.
     */
    private Map<Method, Long> tracedCache = new HashMap<Method, Long>();
    /**
     * Receives frame lines, log messages and failure reports; stays null when output is disabled
     * or opening the file fails.
     */
    OutputStreamWriter fileWriter = null;
    /**
     * Receives logLocal messages; stays null if opening its file fails.
     */
    OutputStreamWriter localWriter = null;
    /**
     * True while a delayed flush is posted, limiting the handler to one pending FlushTask.
     */
    boolean flushScheduled = false;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Static, so one failure in any instance stops event tracing for the whole process; only
     * logFailure assigns it.
     */
    private static boolean failed = false;
    /**
     * Method names equal to any of the four filter strings are excluded from call tracing by
     * isTraced.
     */
    private static final String filterA = ReflectionGuard.mode;
    private static final String filterB = decode("");
    private static final String eventPrefix = decode("");
    private static final String filterC = decode("");
    private static final String callLabel = decode("");
    private static final String startLabel = decode("");
    private static final String endLabel = decode("");
    private static final String errorLabel = decode("");
    private static final String exitLabel = decode("");

    // Strings are stored XOR-encoded with a five-value repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interned, so equal decoded labels share one instance.
        return new String(chars).intern();
    }

    public static TraceLogger getInstance(android.content.Context context) {
        // The context and BuildFlags.enabled only take effect on the first call; later calls
        // return the existing instance.
        if (current == null) {
           current = new TraceLogger(context, BuildFlags.enabled);
        }

        return current;
    }

    private TraceLogger(android.content.Context context, boolean outputEnabled) {
        try {
            // The event file is deleted first so each instance starts from an empty file, then
            // opened for appending.
            if (outputEnabled) {
                ApptimizeLogger.infoLocalOnly(TAG, strings[7] +
                        context.getFilesDir().getAbsolutePath());
                java.io.File file = new java.io.File(
                        context.getFilesDir().getAbsolutePath(), strings[9]);
                file.delete();
                fileWriter = new OutputStreamWriter(
                        new java.io.FileOutputStream(file, true), strings[17]);
                System.out.println(strings[8] + fileWriter + strings[12] + file);
            }

            // The second file is opened whether or not output is enabled.
            ApptimizeLogger.infoTagged(TAG, strings[10] + context.getFilesDir().getAbsolutePath() + "" +
                    strings[15]);
            java.io.File file = new java.io.File(
                    context.getFilesDir().getAbsolutePath(), strings[14]);
            file.delete();
            localWriter = new OutputStreamWriter(
                    new java.io.FileOutputStream(file, true), strings[11]);
            System.out.println(strings[13] + localWriter + strings[16] + file);
        } catch (Exception ex) {
            // A failure leaves the writer being opened null, which write and writeFrame treat as
            // output being off; a writer opened before the failure stays usable.
            ApptimizeLogger.infoTagged(TAG, strings[6], ex);
        }
    }

    public void logCall(Method method, int arity) {
        try {
            // Every early return happens before thread state is touched, so a filtered or skipped
            // call pushes no frame for a later finish to pop.
            if (!BuildFlags.enabled) {
                return;
            }

            if (failed || method == null) {
                return;
            }

            if (!isTraced(method)) {
                return;
            }

            record(TraceEventType.CALL, methodName(method));
        } catch (Exception ex) {
            // Any exception disables all further event tracing through logFailure.
            logFailure(ex);
        }
    }

    public void logStart(Object task) {
        try {
            if (!BuildFlags.enabled || failed) {
                return;
            }

            record(TraceEventType.START, describe(task));
        } catch (Exception ex) {
            logFailure(ex);
        }
    }

    public void logEnd(Object task) {
        try {
            if (!BuildFlags.enabled || failed) {
                return;
            }

            record(TraceEventType.END, describe(task));
        } catch (Exception ex) {
            logFailure(ex);
        }
    }

    public void logError(Object element) {
        try {
            if (!BuildFlags.enabled || failed) {
                return;
            }

            record(TraceEventType.ERROR, describe(element));
        } catch (Exception ex) {
            logFailure(ex);
        }
    }

    public void logExit(ActivityCallback listener) {
        try {
            if (!BuildFlags.enabled || failed) {
                return;
            }

            record(TraceEventType.EXIT, describe(listener));
        } catch (Exception ex) {
            logFailure(ex);
        }
    }

    /**
     * Goes to the second file and is echoed to the verbose log; log below goes to the event file,
     * and neither checks the failed flag.
     */
    public static void logLocal(String msg) {
        if (current != null) {
            current.write(msg, true);
        }
    }

    public static void log(String msg) {
        if (current != null) {
            current.write(msg, false);
        }
    }

    private void write(String message, boolean flat) {
        // flat selects the second writer; the write is skipped when the chosen writer is null.
        OutputStreamWriter writer = flat ? localWriter : fileWriter;

        if (writer != null) {
            ThreadTraceState state = currentState();

            // Lines from different threads are serialized by locking the writer object itself.
            synchronized (writer) {
                try {
                    // Time is microseconds since origin, for example 2,500,000 ns after
                    // construction gives 2500.
                    String line = state.threadName + "" + state.threadId + "" +
                            state.depth + " " +
                            (System.nanoTime() - origin) / 1000 + strings[22] + message;

                    writer.write(line + "\n");

                    if (flat) {
                        ApptimizeLogger.verboseTagged(TAG, strings[23] + line);
                    }

                    scheduleFlush();
                } catch (Exception e) {
                    ApptimizeLogger.errorTagged(TAG, strings[24], e);
                }
            }
        }
    }

    private void record(TraceEventType type, String label) {
        ThreadTraceState state = currentState();

        // While suppressed is positive, each new event only increments the counter and finish
        // decrements it, so events inside a suppressed region leave depth and frames untouched.
        if (state.suppressed > 0) {
            ++state.suppressed;
            return;
        }

        pushFrame(state, type, label, System.nanoTime());
    }

    public void finish() {
        try {
            if (!BuildFlags.enabled || failed) {
                return;
            }

            ThreadTraceState state = currentState();

            if (state.suppressed > 0) {
                --state.suppressed;
                return;
            }

            // An unmatched finish at depth zero is ignored rather than driving depth negative.
            if (state.depth <= 0) {
                return;
            }

            // Depth drops even for frames past maxDepth, which pushFrame already wrote. With
            // maxDepth 4 and depth 5, the first finish yields index 4 and returns, and the next
            // yields 3 and writes frame 3.
            int index = --state.depth;

            if (index >= maxDepth) {
                return;
            }

            long startTime = state.frames[index].startNanos;
            // Duration compares a fresh nanoTime against the start stored by pushFrame.
            long duration = System.nanoTime() - state.frames[index].startNanos;

            writeFrame(state.threadName, state.threadId,
                    state.frames[index].type, state.frames[index].label,
                    index, startTime, duration);
        } catch (Exception ex) {
            logFailure(ex);
        }
    }

    private void pushFrame(
            ThreadTraceState state, TraceEventType type, String label, long timestamp) {
        int index = state.depth;

        if (index < maxDepth) {
            // Frame objects are reused per slot, so a later event at the same depth overwrites the
            // earlier one's fields.
            if (state.frames[index] == null) {
                state.frames[index] = new TraceFrame();
            }

            state.frames[index].type = type;
            state.frames[index].label = label;
            state.frames[index].startNanos = timestamp;
        }
        else {
            // Overflow events are written immediately with the current time as start and a
            // duration of -1 ns, which the integer division in writeFrame turns into 0
            // microseconds.
            writeFrame(state.threadName, state.threadId, type, label, index,
                    System.nanoTime(), -1L);
        }

        // Incremented in both branches so finish stays balanced with pushes.
        state.depth++;
    }

    private ThreadTraceState currentState() {
        Long threadId = Thread.currentThread().getId();

        synchronized (threadStates) {
            ThreadTraceState state = threadStates.get(threadId);

            if (state == null) {
                // The thread name is captured on first use, so a later rename of the thread is not
                // reflected in its lines.
                state = new ThreadTraceState(
                        threadId, Thread.currentThread().getName());
                threadStates.put(threadId, state);
            }

            return state;
        }
    }

    private String methodName(Method method) {
        String name;

        synchronized (methodNames) {
            name = methodNames.get(method);

            // Built via Method.toString on first sight; repeated calls reuse the cached string.
            if (name == null) {
                name = method.toString();
                methodNames.put(method, name);
            }
        }

        return name;
    }

    private String describe(Object element) {
        // Default label kept when the element is null (getClass throws), when an unrecognized type
        // lacks the looked-up method, or when a describe call throws.
        String label = strings[26];

        try {
            if (element instanceof UiTask) {
                label = ((UiTask)element).describe();
            }
            else if (element instanceof ParseConfig) {
                label = ((ParseConfig)element).describe();
            }
            else if (element instanceof ActivityCallback) {
                label = ((ActivityCallback)element).describe();
            }
            else {
                // For other types the label is the reflective signature of a public method found
                // by name, not the result of calling it.
                label = element.getClass().getMethod(strings[25]).toString();
            }
        }
        catch (Exception ex) {
            // keep the default label
        }

        return label;
    }

    // Reference time for the relative timestamps in the trace output.
    private long origin = System.nanoTime();

    private boolean isTraced(Method method) {
        long traced;

        synchronized (tracedCache) {
            Long cached = tracedCache.get(method);

            if (cached == null) {
                String name = method.getName();

                // A method is traced only when its name matches none of the four filter strings;
                // the result is stored as 1 or 0.
                traced =
                    EqualityHelper.areEqual(filterA, name) == false &&
                    EqualityHelper.areEqual(filterB, name) == false &&
                    EqualityHelper.areEqual(eventPrefix, name) == false &&
                    EqualityHelper.areEqual(filterC, name) == false
                        ? 1L : 0L;

                tracedCache.put(method, traced);
            }
            else {
                traced = cached.longValue();
            }
        }

        return traced == 1L;
    }

    private void writeFrame(String threadName, long threadId,
            TraceEventType type, String label,
            int depth, long startNanos, long durationNanos) {
        if (fileWriter != null) {
            synchronized (fileWriter) {
                try {
                    // Default type text for event types not listed below.
                    String typeString = strings[19];
                    if (type == TraceEventType.CALL) {
                        typeString = callLabel;
                    } else if (type == TraceEventType.START) {
                        typeString = startLabel;
                    } else if (type == TraceEventType.END) {
                        typeString = endLabel;
                    } else if (type == TraceEventType.ERROR) {
                        typeString = errorLabel;
                    } else if (type == TraceEventType.EXIT) {
                        typeString = exitLabel;
                    }

                    // Fields are thread name, id, depth, start in microseconds since origin,
                    // duration in microseconds, type text and label.
                    String line = threadName + "" + threadId + "" +
                            depth + " " +
                            (startNanos - origin) / 1000 +
                            strings[21] +
                            durationNanos / 1000 +
                            strings[18] +
                            typeString + " " +
                            label;

                    fileWriter.write(line + "\n");

                    scheduleFlush();
                } catch (Exception e) {
                    ApptimizeLogger.errorTagged(TAG, strings[20], e);
                }
            }
        }
    }

    private void scheduleFlush() {
        if (!flushScheduled) {
            // Posted to the main looper, so flushing runs on the UI thread about five seconds
            // after the first write that found no flush pending.
            handler.postDelayed(new FlushTask(this), 5000);
            flushScheduled = true;
        }
    }

    private void logFailure(Exception ex) {
        // Set before writing, so further logging stops even if the report below fails.
        failed = true;

        try {
            if (fileWriter != null) {
                synchronized (fileWriter) {
                    try {
                        fileWriter.write(strings[3] + ex.getMessage() + " " +
                                ApptimizeLogger.stackTraceOf(ex) + "\n");
                        // Flushed at once instead of waiting for the scheduled flush.
                        fileWriter.flush();
                    }
                    catch (Exception inner) {
                        ApptimizeLogger.errorTagged(TAG, strings[4], inner);
                    }
                }
            }

            ApptimizeLogger.errorTagged(TAG, strings[5], ex);
        } catch (Exception ignored) { }
    }

    /**
     * Per-class cache of call-site labels, created only when BuildFlags.enabled; otherwise
     * callSite returns at once without walking the stack.
     */
    private static final ConcurrentHashMap<Class<?>, String> classNames =
            BuildFlags.enabled ? new ConcurrentHashMap<Class<?>, String>() : null;

    public static String callSite(Object object) {
        if (classNames == null) {
            return "";
        }

        // A cache hit skips the stack walk, so each class keeps the label from the first call seen
        // for it.
        String location = classNames.get(object.getClass());

        if (location != null) {
            return location;
        }

        try {
            location = strings[2];

            // Finds the first frame whose file name equals strings[1] and uses the frame two
            // positions further as the location; a match at index 3 uses frame 5 and scans on from
            // index 6.
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            for (int ix = 0; ix < trace.length; ix++) {
                if (trace[ix].getFileName().equals(strings[1])) {
                    // Without a frame two positions on, the default location from strings[2] is
                    // kept.
                    if (ix + 2 >= trace.length) {
                        break;
                    }

                    location = trace[ix + 2].getFileName() + "" +
                            trace[ix + 2].getLineNumber();
                    String fileName = trace[ix + 2].getFileName();
                    // Looks further down for a frame in the same file whose class name passes
                    // hasDigitSuffix, and puts that class and method name ahead of the location.
                    for (int scanIx = ix + 3; scanIx < trace.length; scanIx++) {
                        if (EqualityHelper.areEqual(fileName, trace[scanIx].getFileName())) {
                            String className = trace[scanIx].getClassName();

                            if (className == null || hasDigitSuffix(className)) {
                                continue;
                            }

                            int dotIx = className.lastIndexOf("");
                            if (dotIx != -1)
                                className = className.substring(dotIx + 1);
                            location = "" + className +
                                    "" +
                                    trace[scanIx].getMethodName() + "" +
                                    location;
                            break;
                        }
                    }
                    break;
                }
            }

            // Cached even when no matching frame was found, so the default location sticks for
            // that class.
            classNames.put(object.getClass(), location);
        }
        catch (Exception ex) {
            // Fallback for any exception, such as a frame with a null file name; this result is
            // not cached, so the next call walks the stack again.
            location = strings[0];
        }

        return location;
    }

    /**
     * Scans successive matches of the separator and returns true as soon as one is followed by a
     * digit; a match at the last character ends the scan.
     */
    private static boolean hasDigitSuffix(String className) {
        int searchOffset = 0;
        while (searchOffset < className.length()) {
            int dotIx = className.indexOf("", searchOffset);
            if (dotIx < 0 || dotIx == className.length() - 1) {
                break;
            }

            if (className.charAt(dotIx + 1) >= '0' && className.charAt(dotIx + 1) <= '9') {
                return true;
            }

            searchOffset = dotIx + 1;
        }

        return false;
    }
}
