package com.apptimize;

public abstract class ApptimizeRunnable implements Runnable {
    static int guardFlag;
}
