package com.apptimize;

// A keyed event that is expected to replace an earlier one.
class OverridingKeyedEvent extends KeyedEvent {
    OverridingKeyedEvent(String key) {
        super(key);
    }
}
