/*
 * Remembers the activity last seen and the popup listener currently under test, and reports popup
 * names through the server sync channel.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

// Tracks which popup (dialog or popup window) is showing over which activity.
class PopupManager {
    static boolean keepPopup;
    final PopupManager tracker = this;
    private final ServerSyncManager sync;
    private ActivityCallback popupUnderTest;
    private Activity lastActivity;

    PopupManager(ServerSyncManager sync) {
        this.sync = sync;
    }

    /**
     * Returns true when the activity differs by reference from the one in the previous call, then
     * stores it; the first call with a non-null activity returns true.
     */
    synchronized boolean hideIfVariantChanged(Activity activity) {
        boolean changed = activity != lastActivity;
        lastActivity = activity;
        return changed;
    }

    ActivityCallback popupUnderTest(Activity activity, ValueWrapper popup, View root) {
        // Each call creates a new listener bound to this manager and to the given popup and root.
        return new PopupLifecycleListener(this, popup, root);
    }

    synchronized void setPopupUnderTest(ActivityCallback popup, View root) {
        popupUnderTest = popup;
    }

    String activityName(Activity activity, ValueWrapper popup) {
        return activity.getClass().getName();
    }

    void track(String name) {
        try {
            // Sends a JSON object with one key, holding the name; a JSONException is logged and
            // nothing is sent.
            sync.sendMessage(new JSONObject().put("", name));
        } catch (JSONException e) {
            ApptimizeLogger.error(ServerSyncManager.logTag, e.toString());
        }
    }
}
