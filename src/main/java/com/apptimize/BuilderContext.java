package com.apptimize;

// The kind of an event record; its label is the record's type in the uploaded JSON.
public enum BuilderContext {
    defaultContext(""), labeledContext(""), timedContext(""), COUNT(""), EXPERIMENT(""), LABEL(""), RULES("");

    private final String label;

    BuilderContext(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
