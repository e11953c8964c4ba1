/*
 * Runs uploads on one scheduled background thread and sends the upload body over HTTP. schedule()
 * arms at most one upload ten seconds ahead, and dispatchNow() queues one at once. Both paths end
 * in the registered TestManager's uploadData(). After stop(), both become no-ops. The
 * schedule(ApptimizeRunnable) overload is separate: it posts work to the main looper. upload()
 * serializes state, attributes, events and active config ids into one JSON body, tries each target
 * in turn, and returns the first connection with a 2xx status.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Schedules uploads for the TestManager, posts editor work to the main thread, and sends the upload.
class Dispatcher {
    private static final String TAG = Dispatcher.class.getSimpleName();
    /**
     * Triggers that arrive within this window while an upload is still waiting share that one
     * upload.
     */
    private static final long UPLOAD_DELAY_SECONDS = 10;
    /**
     * One thread, so scheduled and immediate uploads run one after another and never at the same
     * time.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Posts runnables to the queue of the main (UI) thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Only one listener is kept: addListener replaces any earlier one, and with none set an upload
     * run does nothing.
     */
    private TestManager listener;
    /**
     * Last scheduled upload; its remaining delay decides whether schedule() arms another.
     */
    private ScheduledFuture<?> pending;
    private final String server;
    private final RequestFactory requests;

    // Upload targets are resolved against the SDK's server address.
    Dispatcher(String server, RequestFactory requests) {
        this.server = server;
        this.requests = requests;
    }

    void addListener(TestManager listener) {
        this.listener = listener;
    }

    // a trigger while the pending upload runs (its delay is over) leads to a further upload
    synchronized void schedule() {
        // Example: a trigger at 0 s arms an upload for 10 s. A trigger at 4 s sees 6 s left and is
        // dropped. A trigger at 12 s sees a delay ≤ 0 and arms a new upload. The shutdown check
        // avoids a RejectedExecutionException after stop().
        if ((pending == null || pending.getDelay(TimeUnit.MILLISECONDS) <= 0) && !executor.isShutdown()) {
            pending = executor.schedule(this::uploadNow, UPLOAD_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }

    synchronized void dispatchNow() {
        if (!executor.isShutdown()) {
            // Runs on the worker as soon as it is free, regardless of pending; an upload that is
            // already scheduled still runs later.
            executor.execute(this::uploadNow);
        }
    }

    private void uploadNow() {
        if (listener != null) {
            // uploadData runs on the executor thread, not on the caller's thread.
            listener.uploadData();
        }
    }

    /**
     * Not related to uploads: the runnable joins the main thread's queue and runs after the
     * main-thread work already queued.
     */
    void schedule(ApptimizeRunnable runnable) {
        main.post(runnable);
    }

    /**
     * Reaching an expected activity uploads at once instead of waiting for the scheduled delay.
     */
    static void onExpectedActivity(Dispatcher dispatcher, Activity activity) {
        dispatcher.dispatchNow();
    }

    synchronized void stop() {
        // Tasks already submitted still run, but later schedule() and dispatchNow() calls queue
        // nothing.
        executor.shutdown();
    }

    /**
     * Returns the first target's 2xx connection, still open, for the caller to read and
     * disconnect. Returns null if the JSON cannot be built, or if every target fails or the list
     * is empty.
     */
    HttpURLConnection upload(List<?> uploads, ConfigState state, ExperimentState version, Map<String, Object> sessionAttrs,
                             Map<String, Object> attrs, long trackedMeasurements, List<?> events, Configuration config) {
        byte[] body;
        try {
            // Body keys are: the state version, the version JSON, both attribute maps, the tracked
            // count, the events and the active test ids.
            JSONObject json = new JSONObject();
            json.put("state", state.getVersion());
            json.put("version", version.toJson());
            json.put("sessionAttributes", new JSONObject(sessionAttrs));
            json.put("attributes", new JSONObject(attrs));
            json.put("trackedMeasurements", trackedMeasurements);
            JSONArray records = new JSONArray();
            for (Object event : events) {
                // SerializableEvent and Participation use their own toJson; any other event goes
                // through JSONObject.wrap.
                records.put(event instanceof SerializableEvent ? ((SerializableEvent) event).toJson()
                        : event instanceof Participation ? ((Participation) event).toJson() : JSONObject.wrap(event));
            }
            json.put("events", records);
            json.put("config", new JSONArray(config.getActiveIds()));
            // The body is built once and the same bytes are sent to every target.
            body = json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            ApptimizeLogger.error(TAG, e.toString(), e);
            return null;
        }
        // Targets are tried in list order, and the loop stops at the first success.
        for (Object target : uploads) {
            try {
                // Each target is resolved against server with URI.resolve. A relative target joins
                // the server's base path; an absolute one replaces it.
                HttpURLConnection conn = requests.createRequest(URI.create(server).resolve(String.valueOf(target)),
                        RequestType.POST, Collections.singletonList(Pair.create("Content-Type", "application/json"))).send(body);
                // Header field 0 is the HTTP status line. For example, "HTTP/1.1 204 No Content"
                // gives 204, and 204 / 100 == 2 passes.
                StatusLine status = StatusLine.parse(conn.getHeaderField(0));
                if (status != null && status.statusCode / 100 == 2) {
                    return conn;
                }
                // A connection without 2xx is closed before the next target is tried.
                conn.disconnect();
            } catch (IOException e) {
                // An I/O error on one target is logged, and the loop moves on to the next target.
                ApptimizeLogger.warning(TAG, e.toString(), e);
            }
        }
        return null;
    }
}
