/*
 * Carries the arguments of one TestManager.recordEvent call so it can run later as a Runnable;
 * run() passes the event, name, type and tag flag unchanged.
 */
package com.apptimize;

class RecordEventTask implements Runnable {
    final TestManager outer;
    final ClickEvent eventData;
    final String eventName;
    final String eventType;
    final boolean withTags;

    RecordEventTask(TestManager outer, ClickEvent eventData, String eventName, String eventType, boolean withTags) {
        this.outer = outer;
        this.eventData = eventData;
        this.eventName = eventName;
        this.eventType = eventType;
        this.withTags = withTags;
    }

    public void run() {
        outer.recordEvent(eventData, eventName, eventType, withTags);
    }
}
