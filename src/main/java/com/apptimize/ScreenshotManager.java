package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Sends screenshots with the view hierarchy to the live session.
class ScreenshotManager {
    private static final String[] KEYS = {"", "", ""};
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ThumbnailCompressor compressor = new ThumbnailCompressor();
    private final ServerSyncManager sync;
    final ScreenshotManager captureScheduler = this;
    final Object captureContext;
    int sequenceNumber;
    private Bitmap lastBitmap;
    private JSONArray lastHierarchy;

    ScreenshotManager(ServerSyncManager sync, Object captureContext) {
        this.sync = sync;
        this.captureContext = captureContext;
    }

    static JSONObject buildScreenshotPayload(ScreenshotManager owner, Bitmap bitmap, Object context, int sequence,
                                             JSONArray hierarchy) throws CaptureException {
        CompressedImage image = owner.compressor.compress(bitmap, false);
        try {
            JSONObject json = new JSONObject();
            json.put(KEYS[0], sequence);
            json.put(KEYS[1], Base64.encodeToString(image.output.toByteArray(), Base64.NO_WRAP));
            json.put(KEYS[2], hierarchy);
            return json;
        } catch (JSONException e) {
            throw new CaptureException(e.toString());
        }
    }

    static void sendPayload(ScreenshotManager owner, JSONObject payload) {
        owner.sync.sendMessage(payload);
    }

    static void processScreenshot(ScreenshotManager owner, Activity activity, Bitmap bitmap, JSONArray hierarchy,
                                  boolean show) {
        owner.lastBitmap = bitmap;
        owner.lastHierarchy = hierarchy;
        new ScreenshotCaptureTask(owner, bitmap, hierarchy).run();
    }

    void captureLast() {
        if (lastBitmap != null) {
            new ScreenshotCaptureTask(this, lastBitmap, lastHierarchy).run();
        }
    }

    void retryAfter(long delayMillis) {
        main.postDelayed(this::captureLast, delayMillis);
    }
}
