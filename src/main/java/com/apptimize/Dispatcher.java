package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
    private static final long UPLOAD_DELAY_SECONDS = 10;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private TestManager listener;
    private ScheduledFuture<?> pending;

    void addListener(TestManager listener) {
        this.listener = listener;
    }

    synchronized void schedule() {
        if ((pending == null || pending.isDone()) && !executor.isShutdown()) {
            pending = executor.schedule(this::uploadNow, UPLOAD_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }

    synchronized void dispatchNow() {
        if (!executor.isShutdown()) {
            executor.execute(this::uploadNow);
        }
    }

    private void uploadNow() {
        if (listener != null) {
            listener.uploadData();
        }
    }

    void schedule(ApptimizeRunnable runnable) {
        main.post(runnable);
    }

    static void onExpectedActivity(Dispatcher dispatcher, Activity activity) {
        dispatcher.dispatchNow();
    }

    synchronized void stop() {
        executor.shutdown();
    }

    HttpURLConnection upload(List<?> uploads, Object state, Object version, Map<String, Object> sessionAttrs,
                             Map<String, Object> attrs, long trackedMeasurements, List<?> events, Object config) {
        byte[] body;
        try {
            JSONObject json = new JSONObject();
            json.put("state", String.valueOf(state));
            json.put("version", String.valueOf(version));
            json.put("sessionAttributes", new JSONObject(sessionAttrs));
            json.put("attributes", new JSONObject(attrs));
            json.put("trackedMeasurements", trackedMeasurements);
            json.put("events", new JSONArray(events));
            json.put("config", String.valueOf(config));
            body = json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            ApptimizeLogger.error(TAG, e.toString(), e);
            return null;
        }
        for (Object target : uploads) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(String.valueOf(target)).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
                if (conn.getResponseCode() / 100 == 2) {
                    return conn;
                }
                conn.disconnect();
            } catch (IOException e) {
                ApptimizeLogger.warning(TAG, e.toString(), e);
            }
        }
        return null;
    }
}
