/*
 * Writes debug entries as pretty-printed JSON, one physical line at a time, to its own file in the
 * app's files directory. Every logging call does nothing unless BuildFlags.DEBUG_LOG is set and
 * enable has been called, and writeEntry also drops entries until init has supplied a Context. The
 * writer is opened lazily on the first entry in append mode and then reused; close logs a final
 * message, disables logging and releases the writer. All state is static, and writeEntry is
 * synchronized on the class so lines from different entries don't interleave.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Debug logger that appends JSON entries to its own file in the app's files directory.
 */
public class DebugLogger {

    /**
     * Indexed by position throughout the class; for example index 5 is the writer's charset name,
     * 12 the log file name and 3 the pattern entries are split on.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode("")
    };

    private static final String TAG = DebugLogger.class.getSimpleName();
    /**
     * Set by init only when DEBUG_LOG is on; writeEntry reads its session start time when it opens
     * the writer.
     */
    private static SessionContext session = null;
    private static Context context = null;

    private static boolean enabled = false;

    /**
     * Shared by all calls; null means not yet opened or already closed, and writeEntry reopens it
     * in that case.
     */
    private static OutputStreamWriter logWriter = null;
    /**
     * Counts lines across all entries since class load; close does not reset it.
     */
    private static int lineCount = 0;
    private static long startTime = 0;

    public static void init(SessionContext sessionContext, Context context) {
        if(BuildFlags.DEBUG_LOG) {
            session = sessionContext;
            DebugLogger.context = context;
        }
    }

    public static void enable() {
        enabled = true;
    }

    public static void close() {
        // Logged before enabled is cleared, since logMessage drops everything once disabled.
        logMessage(STRINGS[17]);
        enabled = false;

        if(logWriter != null) {
            try {
                logWriter.close();
            } catch(IOException ignored) {

            } finally {
                // Cleared even when close fails, so a later enable opens the file afresh instead
                // of writing to a closed writer.
                logWriter = null;
            }
        }
    }

    public static void logValue(String name, Object value) {
        if(!BuildFlags.DEBUG_LOG) {
            return;
        }

        if(!enabled) {
            return;
        }

        // A null value is logged as a fixed placeholder string instead of calling toString on it.
        String valueDescription = (value==null)?(STRINGS[18]):(value.toString());
        // Values containing either marker are skipped entirely and nothing is written.
        if(valueDescription.contains(STRINGS[19])
                ||valueDescription.contains(STRINGS[20])) {
            return;
        }
        try{
            writeEntry("", new JSONObject().put(name, valueDescription));
        } catch(JSONException ex) {
            // If building the JSON fails, an empty object is still written so the call leaves a
            // line in the file.
            writeEntry("", new JSONObject());
        }
    }

    public static void logValueWithTrace(String name, Object value) {
        if(!BuildFlags.DEBUG_LOG) {
            return;
        }

        if(!enabled) {
            return;
        }
        String valueDescription = (value==null)?(STRINGS[2]):(value.toString());
        if(!valueDescription.contains(STRINGS[1])) {
            try{
                writeEntry("", new JSONObject().put(name, valueDescription)
                        .put(STRINGS[0], Arrays.toString(Thread.currentThread().getStackTrace())));
            } catch(JSONException ex) {
                writeEntry("", new JSONObject());
            }
        }
    }

    public static void logMessage(String message) {
        if(!BuildFlags.DEBUG_LOG) {
            return;
        }

        if(!enabled) {
            return;
        }

        try{
            writeEntry("", new JSONObject().put(STRINGS[22], message)
                    .put(STRINGS[21], Arrays.toString(Thread.currentThread().getStackTrace())));
        } catch(JSONException ex) {
            writeEntry("", new JSONObject());
        }
    }

    public static void logList(String description, List<LifecycleEvent> list) {
        boolean debug = ApptimizeLogger.debugEnabled;
        if(!BuildFlags.DEBUG_LOG) {
            return;
        }

        if(!enabled) {
            return;
        }

        try {
            JSONArray jsonArray = new JSONArray();
            for(LifecycleEvent counters : list) {
                jsonArray.put(counters.toJson());
                // When ApptimizeLogger debug is on, the loop stops after the first event, so at
                // most one event is serialized.
                if(debug) break;
            }

            writeEntry("", new JSONObject().put(STRINGS[15], description)
                    .put(STRINGS[16], Arrays.toString(Thread.currentThread().getStackTrace()))
                    .put(STRINGS[14], jsonArray));
        } catch(JSONException ex) {
            writeEntry("", new JSONObject());
        }
    }

    /*
        Note: The logging is done in a different format than the logger class, and written to its own file.
     */

    public synchronized static void writeEntry(String level, JSONObject entryData) {
        if(!BuildFlags.DEBUG_LOG) {
            return;
        }

        if(!enabled) {
            return;
        }

        // Without a Context from init there is no files directory, so the entry is dropped.
        if(context == null) return;

        // First entry after enabling opens the file in append mode, so lines from earlier runs are
        // kept.
        if(logWriter==null) {
            try {
                ApptimizeLogger.infoLocalOnly(TAG, STRINGS[8] + context.getFilesDir().getAbsolutePath());
                File file = new File(context.getFilesDir().getAbsolutePath(), STRINGS[12]);
                logWriter = new OutputStreamWriter(new FileOutputStream(file, true), STRINGS[5]);
                System.out.println(STRINGS[10] + logWriter + STRINGS[13] + file);
                startTime = session.getSessionState().getStartTime();
                // Re-enters writeEntry on the same thread; the class lock is reentrant and
                // logWriter is already set, so the file isn't reopened and this start-time message
                // is written before the current entry.
                logMessage(STRINGS[7] + startTime);
            } catch (Exception ex) {
                // If the failure happens before the writer is created, logWriter stays null, this
                // entry is dropped and the next entry tries to open the file again.
                ApptimizeLogger.error(TAG, STRINGS[9], ex);
            }
        }

        if(logWriter != null) {
            try {

                // toString(4) pretty-prints with four-space indents; each resulting line gets the
                // level, session start time and running line number as a prefix.
                for(String messageLine : entryData.toString(4).split(STRINGS[3])) {
                    String output = ""
                            + level
                            + startTime
                            + ""
                            + lineCount
                            + STRINGS[4]
                            + messageLine;

                    // Incremented per physical line, not per entry, so numbering runs on across
                    // entries.
                    lineCount++;
                    //write the line
                    if(logWriter!=null) {
                        try {
                            logWriter.write(output + "\n");
                        } catch (Exception ignored) {

                        }
                    }
                }
                //flush the writer after each entry
                try {
                    // Flushed after every entry so its lines reach the file even if close is never
                    // called.
                    logWriter.flush();
                } catch (Exception ignored) {
                }

            } catch (JSONException ex) {
                // Only the pretty-printing can throw JSONException here, since write and flush
                // failures are swallowed above.
                ApptimizeLogger.error(TAG, STRINGS[11]
                        + level
                        + STRINGS[6]
                        + entryData, ex);

            }
        }
    }

    // XOR-decodes an encoded string constant
    private static String decode(String encoded) {
        // Each char is XORed with the key entry at its index modulo 5, and the result is interned
        // so equal constants share one instance.
        int[] key = {58, 107, 71, 121, 77};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }
}
