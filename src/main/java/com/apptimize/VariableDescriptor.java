/*
 * Static accessors that read an ApptimizeVar's default value, name, type and variant fields
 * directly. keyOf returns the name, which VariableRegistry uses as its key.
 */
package com.apptimize;

// Reads the declared parts of an ApptimizeVar.
final class VariableDescriptor {
    static Object defaultValueOf(ApptimizeVar<?> variable) {
        return variable.defaultValue;
    }

    static String keyOf(ApptimizeVar<?> variable) {
        return variable.name;
    }

    static Object typeOf(ApptimizeVar<?> variable) {
        return variable.type;
    }

    static String variantOf(ApptimizeVar<?> variable) {
        return variable.variant;
    }
}
