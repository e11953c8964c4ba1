package com.apptimize;

import java.util.Map;

// Matches a map of expected values against another map: every key must be present with an equal value.
final class MapMatcher {
    private final Map<?, ?> values;

    MapMatcher(Map<?, ?> values) {
        this.values = values;
    }

    // Returns the number of matched keys, or -1 when a key is missing or its value differs.
    int compare(MapMatcher other, LoadOptions options) {
        for (Map.Entry<?, ?> e : values.entrySet()) {
            Object actual = other.values.get(e.getKey());
            if (actual == null ? e.getValue() != null
                    : !String.valueOf(actual).equals(String.valueOf(e.getValue()))) {
                return -1;
            }
        }
        return values.size();
    }
}
