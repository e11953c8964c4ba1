/*
 * Runs on an activity and passes that activity, together with the message stored at construction,
 * to the relay owner's track method.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

// Sends a server-requested event with the current activity's name.
class TrackEventCallback extends ActivityCallback {
    private final JsonEventRelay parent;
    private final JSONObject message;

    TrackEventCallback(JsonEventRelay parent, JSONObject message) {
        this.parent = parent;
        this.message = message;
    }

    @Override
    public void run(Activity activity) {
        parent.owner.track(activity, message);
    }
}
