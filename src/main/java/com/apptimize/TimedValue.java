package com.apptimize;

import java.util.Date;

// A stored value with the time it was written.
class TimedValue {
    private final Date date;
    private final String value;

    TimedValue(Date date, String value) {
        this.date = date;
        this.value = value;
    }

    Date getDate() {
        return date;
    }

    String getValue() {
        return value;
    }
}
