package com.apptimize;

// A property change for the views at the end of a matched path, run when the node runs entries of its type.
class PropertyEntry extends MatchItem {
    private final String type;
    final String property;
    final Object value;

    PropertyEntry(String type, String property, Object value) {
        this.type = type;
        this.property = property;
        this.value = value;
    }

    String getType() {
        return type;
    }

    PropertyEntry getChange() {
        return this;
    }
}
