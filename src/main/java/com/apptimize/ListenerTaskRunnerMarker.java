package com.apptimize;

// Constructor marker.
final class ListenerTaskRunnerMarker {
}
