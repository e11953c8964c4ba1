package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;

import com.apptimize.stubs.BackendStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackingJobTest {
    /**
     * This is the upload target listed in the served metadata; lastUpload counts requests to this
     * path only.
     */
    private static final String UPLOAD = "/upload";

    @After
    public void tearDown() {
        SdkTestSupport.reset();
    }

    // Setup with two upload targets, the first one down; returns once the upload that setup itself dispatches
    // has reached the second one.
    private static BackendStandIn start() throws Exception {
        // "/down" answers 503 and is listed ahead of UPLOAD, so every upload is tried there first
        // before it reaches UPLOAD.
        BackendStandIn backend = SdkTestSupport.standIn();
        backend.fail("/down", 503);
        backend.serve("/" + SdkTestSupport.APP_KEY, "{\"key\":\"env\",\"session\":1,\"uploadTargets\":[\"/down\",\"" + UPLOAD + "\"]}");
        SdkTestSupport.setup();
        lastUpload(backend, 1);
        return backend;
    }

    /**
     * Polls for up to 15 seconds, counting requests to UPLOAD and keeping the last one. Once at
     * least count have arrived it returns the last body, so count 2 after start() waits for the
     * first upload after setup's. It throws AssertionError if time runs out.
     */
    private static JSONObject lastUpload(BackendStandIn backend, int count) throws Exception {
        BackendStandIn.Request last = null;
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            int n = 0;
            for (BackendStandIn.Request r : backend.requests()) {
                if (r.path.equals(UPLOAD)) {
                    n++;
                    last = r;
                }
            }
            if (n >= count) {
                return new JSONObject(last.body);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no upload " + count);
    }

    private static JSONObject upload(BackendStandIn backend, int count) throws Exception {
        // Triggers an upload, then waits until the count-th request to UPLOAD has arrived.
        SdkTestSupport.testManager().uploadData();
        return lastUpload(backend, count);
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(key, value);
        return map;
    }

    /**
     * Only the method is set; the connection is not opened here, so the request is made when
     * confirmUploaded uses it.
     */
    private static HttpURLConnection post(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestMethod("POST");
        return connection;
    }

    // Every key the records write is blank, so a record's JSON keeps only the last field it wrote under "".
    // A file left in the cache directory is read once at setup, then removed.
    @Test
    public void trackedEventsAndValueAreUploadedOnce() throws Exception {
        // An empty file is created in the cache directory before setup so the test can check
        // afterwards that setup removed it.
        File stale = CacheFiles.getFile(RuntimeEnvironment.getApplication(), "stale");
        new FileOutputStream(stale).close();
        BackendStandIn backend = start();
        assertFalse(stale.exists());
        // This is the version carried by the upload that setup dispatched, the baseline for
        // counting tracked items.
        long before = lastUpload(backend, 1).getJSONObject("version").getLong("version");
        Apptimize.setUserAttribute("plan", "pro");
        Apptimize.track("opened");
        Apptimize.trackEvent("bought", map("item", "book"));
        Apptimize.trackValue("price", 2.5);

        JSONObject body = upload(backend, 2);
        String down = null;
        for (BackendStandIn.Request r : backend.requests()) {
            down = r.path.equals("/down") ? r.body : down;
        }
        // The last body sent to "/down" equals the one accepted by UPLOAD, so the same payload
        // went to both targets.
        assertEquals(body.toString(), new JSONObject(down).toString());
        JSONArray events = body.getJSONArray("events");
        // track, trackEvent and trackValue each add one event; setUserAttribute adds none and
        // appears under "attributes" instead.
        assertEquals(3, events.length());
        assertEquals("{\"\":{\"type\":\"EVENT\"}}", events.get(0).toString());
        assertEquals("book", events.getJSONObject(1).getJSONObject("").getString("item"));
        assertEquals(2.5, events.getJSONObject(2).getJSONObject("").getDouble(""), 0);
        long uploaded = body.getJSONObject("version").getLong("version");
        // The version rises by one for each of the three events: before + 3.
        assertEquals(before + 3, uploaded);
        assertEquals("pro", body.getJSONObject("attributes").getString("plan"));

        // The next upload carries no events, and its trackedMeasurements equals the version of the
        // previous upload, marking what was already sent.
        JSONObject next = upload(backend, 3);
        assertEquals(0, next.getJSONArray("events").length());
        assertEquals(uploaded, next.getLong("trackedMeasurements"));
    }

    // Values tracked after a variant ran accumulate in that variant's entry (track(name, value) reaches
    // TestManager.trackValue, which adds; the facade's trackValue reaches updateValue, which sets), and the entry is
    // uploaded and kept across a restart.
    @Test
    public void valuesAccumulateInTheActivatedVariantsEntry() throws Exception {
        BackendStandIn backend = SdkTestSupport.standIn();
        backend.serve("/" + SdkTestSupport.APP_KEY, "{\"key\":\"env\",\"session\":1,\"uploadTargets\":[\"" + UPLOAD
                + "\"],\"tests\":[{\"id\":30,\"name\":\"t\",\"variant\":\"v\",\"variantId\":31,\"codeBlocks\":{\"block\":\"variant1\"}}]}");
        SdkTestSupport.setup();
        lastUpload(backend, 1);
        // Running the block whose code maps to variant 31 activates that variant, so the values
        // tracked next go into its entry.
        Apptimize.runTest("block", new CodeBlockAndVariablesJobTest.Block());
        Apptimize.track("basket", 2.5);
        Apptimize.track("basket", 2.5);

        JSONArray entries = upload(backend, 2).getJSONObject("version").getJSONArray("entries");
        assertEquals(1, entries.length());
        assertEquals(31, entries.getJSONObject(0).getLong("variantId"));
        // The two values of 2.5 have been added into a single metric of 5.
        assertEquals("{\"basket\":5}", entries.getJSONObject(0).getJSONObject("metrics").toString());

        // Waits until the entry with 5 has been written to the "state" preferences; resetting
        // earlier could restart from older persisted state.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("state", 0);
        while (!prefs.getString("metrics_entries", "").contains("\"basket\":5")) {
            Thread.sleep(20);
        }
        SdkTestSupport.reset();
        SdkTestSupport.start(null);
        // The state manager obtained after restart must hold the same total of 5.0 for variant 31,
        // read back from preferences.
        ExperimentStateManager restarted = (ExperimentStateManager) Uploader.forName(ExperimentStateManager.class.getName()).getStopwatch();
        assertEquals(5.0, restarted.getState().getEntries().get(31L).metrics.values.get("basket"), 0);
    }

    // An event tracked while the scheduled upload is still being answered goes out in a further upload.
    @Test
    public void eventTrackedDuringAnUploadIsSentByAFurtherOne() throws Exception {
        BackendStandIn backend = start();
        // With the upload answer delayed by 3 seconds, "first" goes out in the second upload, and
        // "late", tracked while that upload is pending, goes out alone in the third.
        backend.delay(UPLOAD, 3000);
        Apptimize.track("first");
        assertEquals(1, lastUpload(backend, 2).getJSONArray("events").length());
        Apptimize.track("late");
        assertEquals(1, lastUpload(backend, 3).getJSONArray("events").length());
    }

    @Test
    public void errorStatusKeepsEventsForTheNextTry() throws Exception {
        BackendStandIn backend = start();
        // While UPLOAD answers 500 the event is sent but not dropped; after status 200 the retry
        // carries the same event and the same trackedMeasurements mark, and only the fourth upload
        // is empty.
        backend.fail(UPLOAD, 500);
        Apptimize.track("opened");
        JSONObject failed = upload(backend, 2);
        assertEquals(1, failed.getJSONArray("events").length());
        long marked = failed.getLong("trackedMeasurements");

        backend.fail(UPLOAD, 200);
        JSONObject retry = upload(backend, 3);
        assertEquals(1, retry.getJSONArray("events").length());
        assertEquals(marked, retry.getLong("trackedMeasurements"));
        assertEquals(0, upload(backend, 4).getJSONArray("events").length());
    }

    // The uploader drops entries only on a 2xx answer; an error status or an unreachable server keeps them.
    @Test
    public void uploaderKeepsEntriesUnlessAccepted() throws Exception {
        BackendStandIn backend = SdkTestSupport.standIn();
        backend.fail("/bad", 503);
        // The queue is built with null collaborators so it can be driven without any SDK setup.
        EventQueue queue = new EventQueue(null, null, null);
        queue.addEvent("a", EventType.EVENT, Collections.<String, Object>emptyMap());

        List<Object> pending = queue.getPending();
        // A 503 answer leaves the pending entries as they were, and the queue still asks for
        // dispatch.
        queue.confirmUploaded(pending, post(backend.address() + "/bad"));
        assertEquals(pending, queue.getPending());
        assertTrue(queue.needsDispatch());

        // The connection is created before the server is closed, so using it fails to reach
        // anything, and the entries are kept.
        HttpURLConnection refused = post(backend.address());
        backend.close();
        queue.confirmUploaded(pending, refused);
        assertEquals(pending, queue.getPending());

        SdkTestSupport.standIn();
        queue.confirmUploaded(pending, post(SdkTestSupport.backend.address()));
        assertEquals(0, queue.getPending().size());
        assertFalse(queue.needsDispatch());
    }

    // With uploading off the entries go to the entry store; a new session drops the queued screens; a closed queue
    // takes nothing.
    @Test
    public void queueStoresWhenUploadIsOffAndDropsWhenClosed() throws Exception {
        EventQueue queue = new EventQueue(null, null, null);
        // With uploading off, the event goes to the entry store rather than the pending list, yet
        // dispatch is still requested.
        queue.uploadPolicy.enabled = false;
        queue.addEvent("a", EventType.EVENT, Collections.<String, Object>emptyMap());
        assertEquals(0, queue.getPending().size());
        assertEquals(1, queue.entryStore.entries.size());
        assertTrue(queue.needsDispatch());

        queue.uploadPolicy.enabled = true;
        // A screen is queued, purge with a new session drops it, and after close a further event
        // is not taken, so nothing is pending.
        queue.enqueueAll(Collections.singletonList(new ScreenKey(null, null, null)));
        queue.purge(1, null, Collections.<Participation>emptyList());
        queue.close();
        queue.addEvent("b", EventType.EVENT, Collections.<String, Object>emptyMap());
        assertEquals(0, queue.getPending().size());
    }

    @Test
    public void recordsSerialiseTheirLastBlankKeyedField() throws Exception {
        assertEquals("{\"\":\"\"}", BareEvent.createBuilder().properties(new HashMap<String, Object>()).createConfig().toJson().toString());
        assertEquals("{\"\":\"u\"}", BareEvent.createBuilder().id("u").properties(new HashMap<String, Object>()).createConfig().toJson().toString());
        assertEquals("{\"\":3}", CountRecord.createDefault().count(3).properties(new HashMap<String, Object>()).createConfig().toJson().toString());
        // The timed record sums its additions, 5 + 2 = 7, while its summary keeps only a blank
        // string.
        TimedEvent timed = TimedEvent.createBuilder().add(5).add(2).properties(new HashMap<String, Object>()).createConfig();
        assertEquals("{\"\":7}", timed.toJson().toString());
        assertEquals("{\"\":\"\"}", timed.toSummaryJson().toString());

        RulesBuilder<?> rules = RulesRecord.createDefault().targetIds(new HashSet<Long>(Arrays.asList(4L))).properties(new HashMap<String, Object>());
        // With Rule(-1, 1) the JSON holds the target ids [4]; with Rule(1, 2) it holds the rule
        // list instead.
        assertEquals("{\"\":[4]}", rules.rules(Arrays.asList(new Rule(-1, 1))).createConfig().toJson().toString());
        assertEquals("{\"\":[{\"\":2}]}", rules.rules(Arrays.asList(new Rule(1, 2))).createConfig().toJson().toString());

        // The full JSON holds the variables map, and the summary holds only the experiment key
        // "k".
        ExperimentRecord experiment = ExperimentRecord.createBuilder()
                .experiment("t", new ExperimentKey("k"), map("a", 1)).properties(new HashMap<String, Object>()).createConfig();
        assertEquals("{\"\":{\"a\":1}}", experiment.toJson().toString());
        assertEquals("{\"\":\"k\"}", experiment.toSummaryJson().toString());
    }

    // The first prefix compared is blank, so every line takes the 9-character branch.
    @Test
    public void statusLineParsesOnlyTheLongPrefixForm() throws Exception {
        // "HTTP/1.1 " is 9 characters, so the code after it parses as 500; "ICY 200 OK" and the
        // bare "HTTP/1.1" must both fail with ProtocolException.
        assertEquals(500, StatusLine.parse("HTTP/1.1 500 Server Error").statusCode);
        for (String line : new String[] {"ICY 200 OK", "HTTP/1.1"}) {
            try {
                StatusLine.parse(line);
                fail(line);
            } catch (Exception expected) {
                assertTrue(expected instanceof ProtocolException);
            }
        }
    }
}
