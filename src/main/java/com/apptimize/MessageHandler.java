package com.apptimize;

import org.json.JSONObject;

interface MessageHandler {
    void onCreateNewExperiments(JSONObject message);
    void onRestartExperiments(JSONObject message);
    void onSetWysiwygData(JSONObject message);
    void onNoop(JSONObject message);
    void onTrackEvent(JSONObject message);
    void onUpdateStyles(JSONObject message);
    void onDisconnect();
}
