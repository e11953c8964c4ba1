package com.apptimize;

final class ExperimentReference {
    private final String name;
    private final String description;

    ExperimentReference(String name, String description) {
        this.name = name;
        this.description = description;
    }
}
