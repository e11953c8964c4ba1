/*
 * Activity callback that, when run, has the relay's owning manager apply the stored WYSIWYG JSON
 * data to the given activity.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

class ActivityDataCallback extends ActivityCallback {

    final JSONObject data;
    final JsonEventRelay parent;

    ActivityDataCallback(JsonEventRelay parent, JSONObject data) {
        this.parent = parent;
        this.data = data;
    }

    @Override
    public void run(Activity activity) {
        parent.owner.applyWysiwygData(activity, data);
    }

}
