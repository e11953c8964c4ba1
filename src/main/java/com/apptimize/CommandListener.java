/*
 * Callback for each kind of incoming command: six methods take the command's JSON dictionary, and
 * onDisconnect takes none.
 */
package com.apptimize;

import org.json.JSONObject;

public interface CommandListener {
    void onCreateNewExperiments(JSONObject dictionary);

    void onRestartExperiments(JSONObject dictionary);

    void onSetWysiwygData(JSONObject dictionary);

    void onNoop(JSONObject dictionary);

    void onTrackEvent(JSONObject dictionary);

    void onUpdateStyles(JSONObject dictionary);

    void onDisconnect();
}
