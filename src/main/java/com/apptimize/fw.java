package com.apptimize;

// Owner of the single-entry attribute maps (pm).
class fw {
}
