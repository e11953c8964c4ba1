package com.apptimize;

// A dynamic variable: name, type, the variant it is bound to (or null) and its default value.
public class ApptimizeVar<T> {
    final String name;
    final String type;
    final String variant;
    final T defaultValue;

    ApptimizeVar(String name, String type, String variant, T defaultValue) {
        this.name = name;
        this.type = type;
        this.variant = variant;
        this.defaultValue = defaultValue;
    }

    public T value(ApptimizeOptions options) {
        ExperimentManager manager = Apptimize.listenerHub;
        return !FeatureFlagLookupTask.readable(name) || manager == null ? defaultValue : manager.getVariableValue(this);
    }
}
