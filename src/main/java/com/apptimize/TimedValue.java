/*
 * Immutable pair of a Date and a string; the Date is stored as passed, not copied.
 */
package com.apptimize;

import java.util.Date;

public class TimedValue {

    private final Date date;
    private final String value;

    TimedValue(Date date, String value) {
        this.date = date;
        this.value = value;
    }

    public Date getDate() {
        return date;
    }

    public String getValue() {
        return value;
    }
}
