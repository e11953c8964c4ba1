/*
 * Builds a screenshot payload from a bitmap and view hierarchy, sends it and moves the sequence
 * number forward. A capture failure asks the capture scheduler to retry.
 */
package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class ScreenshotCaptureTask extends ApptimizeRunnable {

    final ScreenshotManager owner;
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;

    ScreenshotCaptureTask(ScreenshotManager owner, Bitmap shotBitmap, JSONArray viewHierarchy) {
        this.owner = owner;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
    }

    @Override
    public void run() {
        try {
            // The next number is computed but not stored yet. If sequenceNumber is 4, the payload
            // is built with 5, and 5 is stored only after the send.
            int sequenceNum = owner.sequenceNumber + 1;
            //this could throw
            final JSONObject obj = ScreenshotManager.buildScreenshotPayload(owner, shotBitmap, owner.captureContext, sequenceNum, viewHierarchy);
            // A null payload ends the run without sending and leaves the sequence number
            // unchanged.
            if (null == obj) {
                return;
            }
            ScreenshotManager.sendPayload(owner, obj);
            owner.sequenceNumber = sequenceNum;
        } catch (CaptureException e) {
            // The retry is asked for with 200L. A CaptureException thrown during send also lands
            // here, before the number is stored.
            owner.captureScheduler.retryAfter(200L);
        }
    }

}
