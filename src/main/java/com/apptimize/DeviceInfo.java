package com.apptimize;

// What the device contributes to rule evaluation.
class DeviceInfo {
    private final EvaluationMode mode;

    DeviceInfo(EvaluationMode mode) {
        this.mode = mode;
    }

    EvaluationMode getInfo() {
        return mode;
    }
}
