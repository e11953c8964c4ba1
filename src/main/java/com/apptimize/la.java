package com.apptimize;

// Constructor marker.
final class la {
}
