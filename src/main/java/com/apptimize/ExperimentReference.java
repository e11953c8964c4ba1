package com.apptimize;

final class ExperimentReference {
    private final String description;
    private final String name;

    ExperimentReference(String description, String name) {
        this.description = description;
        this.name = name;
    }
}
