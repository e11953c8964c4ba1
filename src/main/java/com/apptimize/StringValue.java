package com.apptimize;

// Stored variable value (string, number or boolean as the metadata gives it); also carries the variant name a variable may be bound to.
class StringValue extends Variable {
    static final String TYPE = "";

    private final Object value;

    StringValue(Object value, boolean isDefault) {
        super(isDefault);
        this.value = value;
    }

    String getStringValue() {
        return String.valueOf(value);
    }

    @Override
    public Object getType() {
        return TYPE;
    }

    @Override
    public Object getValue() {
        return value;
    }
}
