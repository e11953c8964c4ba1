/*
 * A JSON object filled at construction with the view's padding in pixels, in left, top, right and
 * bottom order under KEYS[0] to KEYS[3].
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

// The view's padding as JSON.
class PaddingJson extends JSONObject {
    private static final String[] KEYS = {"", "", "", ""};

    PaddingJson(ViewNode node, View view) {
        try {
            put(KEYS[0], view.getPaddingLeft());
            put(KEYS[1], view.getPaddingTop());
            put(KEYS[2], view.getPaddingRight());
            put(KEYS[3], view.getPaddingBottom());
        } catch (JSONException e) {
            ApptimizeLogger.debugLocalOnly(ViewNode.TAG, e.toString());
        }
    }
}
