/*
 * Subclasses supply type and value; the default flag is fixed at construction and read through
 * isDefault.
 */
package com.apptimize;

// A variable value from the configuration.
public abstract class Variable {
    private final boolean isDefault;

    Variable(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public abstract Object getType();

    public abstract Object getValue();

    public boolean isDefault() {
        return isDefault;
    }
}
