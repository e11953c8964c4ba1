package com.apptimize;

// A variable that holds the configuration's default rather than a variant's value.
class DefaultVariable extends Variable {
    private final Object value;

    DefaultVariable(Object value) {
        super(true);
        this.value = value;
    }

    @Override
    public Object getType() {
        return value.getClass();
    }

    @Override
    public Object getValue() {
        return value;
    }
}
