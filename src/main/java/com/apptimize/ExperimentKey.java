package com.apptimize;

import java.io.Serializable;

// Identifies the experiment (and variant) an ExperimentRecord is about.
public class ExperimentKey implements Serializable {
    private final String key;

    public ExperimentKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
