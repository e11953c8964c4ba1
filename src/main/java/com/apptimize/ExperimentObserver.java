/*
 * Callbacks for when a test is activated by id and for each tracked event.
 */
package com.apptimize;

import java.util.Map;

interface ExperimentObserver {
    void onActivated(long testId);

    void onTracked(String eventName, EventType eventType, Map<String, Object> properties);
}
