/*
 * Routes incoming command messages to parts of the owning WYSIWYG manager. Experiment creation,
 * restart and stop go to the experiment controller, style updates go to the style manager, and
 * WYSIWYG data and track events are posted to the activity dispatcher as callbacks that run later
 * with an activity.
 */
package com.apptimize;

import org.json.JSONObject;

class JsonEventRelay implements CommandListener {

    final WysiwygManager owner;

    JsonEventRelay(WysiwygManager owner) {
        this.owner = owner;
    }

    @Override
    public void onCreateNewExperiments(JSONObject messageCreateNewExperiments) {
        owner.experimentController.createExperiments(messageCreateNewExperiments);
    }

    @Override
    public void onRestartExperiments(JSONObject messageRestartExperiments) {
        // The restart message's contents are not read.
        owner.experimentController.restartExperiments();
    }

    @Override
    public void onSetWysiwygData(JSONObject setWysiwygData) {
        owner.activityDispatcher.post(new ActivityDataCallback(this, setWysiwygData));
    }

    @Override
    public void onNoop(JSONObject messageNoop) {
        owner.refresh();
    }

    @Override
    public void onTrackEvent(JSONObject messageTrackEvent) {
        owner.activityDispatcher.post(new TrackEventCallback(this, messageTrackEvent));
    }

    @Override
    public void onUpdateStyles(JSONObject messageUpdateStyles) {
        owner.styleManager.updateStyles(messageUpdateStyles);
    }

    @Override
    public void onDisconnect() {
        // The owner is refreshed before the experiment controller is stopped.
        owner.refresh();
        owner.experimentController.stop();
    }

}
