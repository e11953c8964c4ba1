package com.apptimize;

// Stored string variable; also carries the variant name a variable may be bound to.
class StringValue extends Variable {
    static final String TYPE = "";

    private final String value;

    StringValue(String value, boolean isDefault) {
        super(isDefault);
        this.value = value;
    }

    String getStringValue() {
        return value;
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
