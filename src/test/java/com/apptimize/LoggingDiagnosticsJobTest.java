/*
 * Robolectric tests for the SDK's logging, crash marker, listed-user switch-off, stored user id,
 * rollout bucket, device registration and debug/trace files. Several tests change static state
 * (BuildFlags, the log level, TraceLogger.current, RemoteLogSink.records), and tearDown puts all
 * of it back after each test. Each message a test logs starts with "m-". That lets logged() and
 * sunk() pick those messages out of the Android log and the remote sink, apart from what the SDK
 * logs by itself. The local setup starts the SDK against the backend and waits at most ten seconds
 * for the metadata latch.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.util.Log;

import com.apptimize.stubs.BackendStandIn;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggingDiagnosticsJobTest {
    /**
     * Every flag or list that some test changes is reset here, and the level goes back to VERBOSE.
     * Without this, for example, debug = true left over from one test would change the expected
     * log lines in the next.
     */
    @After
    public void tearDown() throws Exception {
        SdkTestSupport.reset();
        HookEngineStandIn.reset();
        BuildFlags.debug = false;
        BuildFlags.DEBUG_LOG = false;
        BuildFlags.enabled = false;
        TraceLogger.current = null;
        ApptimizeLogger.setLevel(ApptimizeOptions.LogLevel.VERBOSE);
        RemoteLogSink.records.clear();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // Like SdkTestSupport.setup, with a key and options of the test's own; waits for the start task, not for ready.
    private static BackendStandIn setup(String appKey, ApptimizeOptions options) throws Exception {
        BackendStandIn backend = SdkTestSupport.standIn();
        // The backend address reaches Apptimize.setup through a Properties entry, so the SDK talks
        // to the local backend and not to a real server.
        Properties properties = new Properties();
        properties.setProperty("", backend.address());
        // Binding to ApptimizeService resolves to a service that Robolectric creates in-process,
        // so the SDK's service connection gets a working binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), ApptimizeService.class),
                Robolectric.setupService(ApptimizeService.class).onBind(null));
        Apptimize.setup(app(), appKey, properties, options);
        // Each round idles the main looper and then waits 10 ms on the latch. The loop ends when
        // the latch opens or after ten seconds, without asserting, so tests where the SDK never
        // becomes ready still go on.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            SdkTestSupport.idle();
            if (Apptimize.metadataLatch.await(10, TimeUnit.MILLISECONDS)) {
                break;
            }
        }
        // One more idle runs whatever was posted while the latch was being released.
        SdkTestSupport.idle();
        return backend;
    }

    // The test's messages ("m-…", past any prefix) in the Android log (as tag/type/message) and in the remote sink.
    private static List<String> logged() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains("m-")) {
                // The substring starts at "m-", which drops any prefix the logger adds. The type
                // is Android's priority number, e.g. 4 INFO, 5 WARN, 6 ERROR, 3 DEBUG, 2 VERBOSE.
                out.add(item.tag + "/" + item.type + "/" + item.msg.substring(item.msg.indexOf("m-")));
            }
        }
        return out;
    }

    private static List<String> sunk() throws Exception {
        List<String> out = new ArrayList<>();
        // The list's lock is held while iterating, so additions from other threads cannot
        // interleave with the loop.
        synchronized (RemoteLogSink.records) {
            for (JSONObject record : RemoteLogSink.records) {
                if (record.getString("message").startsWith("m-")) {
                    // The count is the number of parts after splitting the stack on "\tat ". A
                    // missing stack gives optString "", which splits into 1 part; a message
                    // followed by two frames gives 3.
                    out.add(record.getString("level") + "/" + record.getString("message") + "/"
                            + record.optString("stack").split("\tat ").length);
                }
            }
        }
        return out;
    }

    private static void log() {
        // Covers tagged info, warning and error, a local-only warning and an untagged error. The
        // tests compare which of these reach the Android log and which reach the sink.
        ApptimizeLogger.infoTagged("T", "m-info");
        ApptimizeLogger.warningTagged("T", "m-warning");
        ApptimizeLogger.errorTagged("T", "m-error");
        ApptimizeLogger.warningTaggedLocalOnly("T", "m-local");
        ApptimizeLogger.error("T", "m-untagged");
    }

    @Test
    public void levelSetInOptionsKeepsLowerMessagesOutOfTheLog() throws Exception {
        ApptimizeOptions options = new ApptimizeOptions();
        options.setLogLevel(ApptimizeOptions.LogLevel.WARNING);
        setup(SdkTestSupport.APP_KEY, options);
        // Both outputs are cleared after setup, so lines written during startup don't count.
        ShadowLog.clear();
        RemoteLogSink.records.clear();

        log();

        // release build: tagged messages only, under the fixed (blank) tag; the sink gets them before the level check
        assertEquals(List.of("/5/m-warning", "/6/m-error", "/5/m-local"), logged());
        assertEquals(List.of("INFO/m-info/1", "WARNING/m-warning/1", "ERROR/m-error/1"), sunk());
        // With the build flags off, no trace logger is created.
        assertNull(TraceLogger.current);
    }

    @Test
    public void debugBuildIgnoresTheLevelAndKeepsTheCallersTag() throws Exception {
        // setup is never called here, so logging works before the SDK starts; the ERROR level is
        // set only to show that debug ignores it.
        BuildFlags.debug = true;
        ApptimizeLogger.setLevel(ApptimizeOptions.LogLevel.ERROR);
        log();
        ApptimizeLogger.debugLocalOnly("T", "m-debug");

        assertEquals(List.of("T/4/m-info", "T/5/m-warning", "T/6/m-error", "T/5/m-local", "T/6/m-untagged",
                "T/3/m-debug"), logged());
        assertEquals(List.of("INFO/m-info/1", "WARNING/m-warning/1", "ERROR/m-error/1", "ERROR/m-untagged/1"), sunk());
    }

    @Test
    public void releaseBuildTrimsAThrowableLoggedDuringAHookedCall() throws Exception {
        // A hook engine is installed over a fresh environment, and a one-shot listener on
        // String.trim logs an error with an exception. report("s", trim, "r") plays a call to
        // trim, which runs the listener inside the hooked call.
        HookEngineStandIn.install(new EnvironmentFactory().get());
        Method trim = String.class.getMethod("trim");
        ReflectionGuard.addListenerOnce(trim, new ControlFlags() {
            @Override
            void onCall(Method m, Object receiver, Object[] args, Object retValue) {
                ApptimizeLogger.errorTagged("T", "m-in", new Exception("e"));
            }
        });
        HookEngineStandIn.report("s", trim, "r");
        ApptimizeLogger.errorTagged("T", "m-out", new Exception("e"));

        // the entry is followed by its count of stack parts: message plus one frame inside, all frames outside
        List<String> sunk = sunk();
        assertEquals("ERROR/m-in/2", sunk.get(0));
        // Outside a hook, the stack keeps more than one frame, so the part count is above 2.
        assertTrue(Integer.parseInt(sunk.get(1).substring("ERROR/m-out/".length())) > 2);
    }

    @Test
    public void crashMarkerLeftByAnUnfinishedStartCannotBeReadSoTheSdkRunsAndClearsIt() throws Exception {
        // The marker file is named after the user id and written with content. The SDK must still
        // reach ready and delete the file.
        File marker = new File(app().getCacheDir(), ExceptionFormatter.getUserId());
        try (FileWriter w = new FileWriter(marker)) {
            w.write("crashed");
        }
        setup(SdkTestSupport.APP_KEY, null);

        // readCacheFile reads with a blank charset name and gets nothing; SdkInitializer rewrites and removes it
        assertFalse(Apptimize.settings.isEnabled());
        assertFalse(marker.exists());
        assertTrue(Apptimize.isReady());
    }

    @Test
    public void userListedAfterACrashRunsWithTheSdkSwitchedOff() throws Exception {
        BuildFlags.debug = true;
        // A JSON array holding this device's user id is put into the preference store before the
        // SDK starts, so the list is already there when setup reads it.
        String user = ExceptionFormatter.getUserId();
        PreferenceStore.getInstance().putString(app(), "", new JSONArray().put(user).toString());
        setup(SdkTestSupport.APP_KEY, null);

        assertTrue(Apptimize.settings.isEnabled());
        assertFalse(Apptimize.settings.isBlocked());
        // The listed user keeps the SDK from becoming ready, and the cached-state tag gets log
        // output.
        assertFalse(Apptimize.isReady());
        assertFalse(ShadowLog.getLogsForTag("CACHED_STATE").isEmpty());
    }

    @Test
    public void serverListedUserTurnsTheSdkOffAndLoggingOn() throws Exception {
        ApptimizeOptions options = new ApptimizeOptions();
        options.setLogLevel(ApptimizeOptions.LogLevel.ERROR);
        BackendStandIn backend = setup(SdkTestSupport.APP_KEY, options);
        String user = ExceptionFormatter.getUserId();
        // Before any list arrives, a DEBUG message is refused under the ERROR level, so logMessage
        // returns false.
        assertFalse(Apptimize.settings.logMessage(ApptimizeOptions.LogLevel.DEBUG, "T", "m-off"));

        // the metadata answer carries the user lists, read under the blank key
        backend.serve("/" + SdkTestSupport.APP_KEY, new JSONObject().put("", new JSONArray().put(user)).toString());
        // Fetching again makes the SDK read the served metadata, which includes the list.
        Apptimize.configManager.fetch(backend.address(), SdkTestSupport.APP_KEY);
        ShadowLog.clear();
        // Once the user is listed, DEBUG and VERBOSE pass despite the ERROR level, and they show
        // with priorities 3 and 2.
        assertTrue(Apptimize.settings.logMessage(ApptimizeOptions.LogLevel.DEBUG, "T", "m-d"));
        assertTrue(Apptimize.settings.logMessage(ApptimizeOptions.LogLevel.VERBOSE, "T", "m-v"));

        assertFalse(Apptimize.isReady());
        assertEquals(List.of("/3/m-d", "/2/m-v"), logged());
        // A newly built SdkCache reads the enabled state back from storage, so the state was saved
        // and not only held in memory.
        assertTrue(new SdkCache(app(), Apptimize.core, true, false).isEnabled());
    }

    @Test
    public void theUserIdIsKeptInItsFileAndReadBackAtTheNextStart() throws Exception {
        // each start as in a new process: nothing of the SDK's kept in memory
        ExceptionFormatter.cacheDir = null;
        ExceptionFormatter.userId = null;
        setup(SdkTestSupport.APP_KEY, null);
        String first = ExceptionFormatter.getUserId();
        // The id is written to "user-id" in the files dir and read back trimmed.
        assertEquals(first, TextFileReader.readTrimmed(new File(app().getFilesDir(), "user-id")));

        // After a reset and with the same fields cleared, the second start must find the id from
        // the file and not create a new one.
        SdkTestSupport.reset();
        ExceptionFormatter.cacheDir = null;
        ExceptionFormatter.userId = null;
        setup(SdkTestSupport.APP_KEY, null);
        assertEquals(first, ExceptionFormatter.getUserId());
    }

    @Test
    public void rolloutBucketIsComputedFromTheAppKey() throws Exception {
        setup("00000000-0000-0000-0000-000000000000", null);
        assertEquals(5, RolloutManager.getBucketValue());
        // With the environment that setup uses, the bucket counts as fully enabled and active, and
        // not opted out.
        assertTrue(RolloutManager.isFullyEnabled() && RolloutManager.isActive() && !RolloutManager.isOptedOut());

        assertEquals(2, bucket("00000000-0000-0000-0000-00000fffffff", true, false));
        assertEquals(3, bucket("00000000-0000-0000-0000-000000000000", false, false));
        assertEquals(5, bucket("00000000-0000-0000-0000-000001000000", false, false));
        assertEquals(1, bucket("00000000-0000-0000-0000-00000fffffff", false, false));
        assertEquals(4, bucket("00000000-0000-0000-0000-000000000000", true, true));
        // A key that is not a UUID still gets a bucket (1 here) instead of failing.
        assertEquals(1, bucket("not-a-uuid", true, false));
    }

    private static int bucket(String appKey, final boolean a, final boolean b) {
        // The environment answers the two questions with the values the test gives. Only the
        // bucket that assignBucket stored is returned.
        RolloutManager.assignBucket(app(), appKey, new RolloutEnvironment() {
            public boolean isNougatOrLater() {
                return a;
            }

            public boolean isDebuggable() {
                return b;
            }
        });
        return RolloutManager.getBucketValue();
    }

    @Test
    public void deviceRegistrationReachesTheServer() throws Exception {
        BackendStandIn backend = SdkTestSupport.start(null);
        String body = null;
        // The requests are polled every 20 ms for up to ten seconds, keeping the body of a POST to
        // "/".
        for (long end = System.currentTimeMillis() + 10000; body == null && System.currentTimeMillis() < end; ) {
            for (BackendStandIn.Request r : backend.requests()) {
                body = r.method.equals("POST") && r.path.equals("/") ? r.body : body;
            }
            Thread.sleep(20);
        }
        // Serialized strings are compared, so the order of keys matters as well as the values.
        assertEquals(new JSONObject().put("appKey", SdkTestSupport.APP_KEY).put("guid", Apptimize.getDeviceId()).toString(),
                body);
    }

    @Test
    public void debugAndTraceFilesCannotOpenUnderTheirBlankNames() throws Exception {
        // All three flags are on, so both the debug file logger and the trace logger try to open
        // their files.
        BuildFlags.debug = true;
        BuildFlags.DEBUG_LOG = true;
        BuildFlags.enabled = true;
        setup(SdkTestSupport.APP_KEY, null);
        DebugLogger.logMessage("m-debug-file");
        TraceLogger.log("m-trace");

        // both files are named "" in the files dir, i.e. the dir itself, and opened with a blank charset name
        assertNotNull(TraceLogger.current);
        assertNull(TraceLogger.current.fileWriter);
        assertNull(TraceLogger.current.localWriter);
        assertFalse(ShadowLog.getLogsForTag("TraceLogger").isEmpty());
        // The second DebugLogger entry is at ERROR priority, logged when its file fails to open.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("DebugLogger").get(1).type);
    }
}
