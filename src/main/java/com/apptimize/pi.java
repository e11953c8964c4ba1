package com.apptimize;

public class pi extends p7 {
    public pi(vb visitor) {
        super(visitor, null);
        a = new p6(this);
    }
}
