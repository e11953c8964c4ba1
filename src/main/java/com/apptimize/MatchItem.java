package com.apptimize;

// Something attached to a matched screen path.
abstract class MatchItem {
}
