/*
 * A text event carrying one TrackedItem, fixed at construction.
 */
package com.apptimize;

class ItemEvent extends TextEvent {
    private final TrackedItem item;

    ItemEvent(TrackedItem item) {
        this.item = item;
    }

    public TrackedItem getItem() {
        return item;
    }
}
