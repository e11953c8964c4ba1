package com.apptimize;

// A code-block test: baseline() plus public no-argument variant methods found by name.
public abstract class ApptimizeTest {
    public abstract void baseline();
}
