/*
 * Processes a given activity's screenshot bitmap through ScreenshotManager when run.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

class ShowScreenshotTask extends ApptimizeRunnable {

    final ScreenshotManager owner;
    final Activity activity;
    final Bitmap shotBitmap;

    ShowScreenshotTask(ScreenshotManager owner, Activity activity, Bitmap shotBitmap) {
        this.owner = owner;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
    }

    @Override
    public void run() {
        // Passes null for the fourth argument and true for the last; all other inputs come from
        // the task's fields.
        ScreenshotManager.processScreenshot(owner, this.activity, this.shotBitmap, null, true);
    }

}
