package com.apptimize;

// Options object passed to MapMatcher.compare; no option changes the default comparison.
final class LoadOptions {
}
