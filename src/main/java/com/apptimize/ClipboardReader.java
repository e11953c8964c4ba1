/*
 * Thread that stores the primary clip in a shared AtomicReference for the starting code to read
 * after it finishes. It leaves the reference unset when the clipboard service is missing, and only
 * logs a warning when the lookup throws a RuntimeException.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

// Reads the primary clip on its own thread (see DeviceUtils.getClipData).
class ClipboardReader extends Thread {
    final Context context;
    final java.util.concurrent.atomic.AtomicReference<ClipData> result;

    ClipboardReader(Context context, java.util.concurrent.atomic.AtomicReference<ClipData> result) {
        this.context = context;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(DeviceUtils.strings[12]);
            if (clipboard != null) {
                result.set(clipboard.getPrimaryClip());
            }
        } catch (RuntimeException e) {
            ApptimizeLogger.warningTagged(DeviceUtils.TAG, DeviceUtils.strings[13]);
        }
    }
}
