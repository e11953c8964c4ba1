package com.apptimize;

import java.util.Date;

public class vq {

    private final Date b;
    private final String a;

    vq(Date date, String value) {
        this.b = date;
        this.a = value;
    }

    public Date b() {
        return b;
    }

    public String a() {
        return a;
    }
}
