package com.apptimize;

// Stands in for the synthetic marker type of Condition's access constructor.
final class AccessTag {
    private AccessTag() {
    }
}
