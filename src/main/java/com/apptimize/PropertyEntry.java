package com.apptimize;

class PropertyEntry extends MatchItem {
    private final String type;
    private final Runnable change;

    PropertyEntry(String type, Runnable change) {
        this.type = type;
        this.change = change;
    }

    String getType() {
        return type;
    }

    Runnable getChange() {
        return change;
    }
}
