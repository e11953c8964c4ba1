/*
 * Captures screenshots for the live session. capture draws the activity's root view into a bitmap
 * on the main thread and passes it to a ShowScreenshotTask. processScreenshot adds the view
 * hierarchy if it is missing, remembers the pair and runs a ScreenshotCaptureTask.
 * buildScreenshotPayload compresses the image into a Base64 JSON payload, sendPayload hands it to
 * the sync manager, captureLast resends the stored pair, and retryAfter schedules a later attempt
 * on the main looper.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Sends screenshots with the view hierarchy to the live session.
class ScreenshotManager {
    // Read by the dashboard only, so plain keys: blank ones would collapse the image into the hierarchy.
    private static final String[] KEYS = {"sequence", "image", "views"};
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ThumbnailCompressor compressor = new ThumbnailCompressor();
    private final ServerSyncManager sync;
    final ScreenshotManager captureScheduler = this;
    final WysiwygManager captureContext;
    int sequenceNumber;
    private Bitmap lastBitmap;
    private JSONArray lastHierarchy;

    ScreenshotManager(ServerSyncManager sync, WysiwygManager captureContext) {
        this.sync = sync;
        this.captureContext = captureContext;
    }

    static JSONObject buildScreenshotPayload(ScreenshotManager owner, Bitmap bitmap, Object context, int sequence,
                                             JSONArray hierarchy) throws CaptureException {
        CompressedImage image = owner.compressor.compress(bitmap, false);
        try {
            JSONObject json = new JSONObject();
            json.put(KEYS[0], sequence);
            // NO_WRAP keeps the Base64 text free of line breaks inside the JSON string.
            json.put(KEYS[1], Base64.encodeToString(image.output.toByteArray(), Base64.NO_WRAP));
            json.put(KEYS[2], hierarchy);
            return json;
        } catch (JSONException e) {
            // Only the exception's text is kept, so callers deal with a single CaptureException
            // type.
            throw new CaptureException(e.toString());
        }
    }

    static void sendPayload(ScreenshotManager owner, JSONObject payload) {
        owner.sync.sendMessage(payload);
    }

    // Main thread: draws the activity's window into a bitmap and sends it.
    void capture(Activity activity) {
        View root = ViewUtils.rootView(activity);
        // A root that has not been laid out has zero size, and no bitmap is made or sent for it.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = BitmapCreator.createBitmap(activity.getResources().getDisplayMetrics(), root.getWidth(),
                root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new ShowScreenshotTask(this, activity, bitmap).run();
    }

    static void processScreenshot(ScreenshotManager owner, Activity activity, Bitmap bitmap, JSONArray hierarchy,
                                  boolean show) {
        // When no hierarchy is given, it is read from the activity; on a JSON error nothing is
        // stored or sent, so captureLast still resends the previous pair.
        if (hierarchy == null) {
            try {
                hierarchy = owner.captureContext.viewTree(activity);
            } catch (JSONException e) {
                ApptimizeLogger.warning(ViewNode.TAG, e.toString(), e);
                return;
            }
        }
        // Kept so that captureLast can resend without drawing again.
        owner.lastBitmap = bitmap;
        owner.lastHierarchy = hierarchy;
        new ScreenshotCaptureTask(owner, bitmap, hierarchy).run();
    }

    void captureLast() {
        // Nothing is sent until a first screenshot has been processed.
        if (lastBitmap != null) {
            new ScreenshotCaptureTask(this, lastBitmap, lastHierarchy).run();
        }
    }

    void retryAfter(long delayMillis) {
        // The delay runs on the main looper, so the SchedulerTask executes on the main thread.
        main.postDelayed(new SchedulerTask(this, captureContext.getDispatcher()), delayMillis);
    }
}
