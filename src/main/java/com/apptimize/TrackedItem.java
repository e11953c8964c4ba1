package com.apptimize;

// An item collected by EventTracker from ItemEvents.
class TrackedItem {
}
