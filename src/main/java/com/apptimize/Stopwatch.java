/*
 * Declares a timer contract to start, stop, reset and read elapsed time.
 */
package com.apptimize;

public interface Stopwatch {
    void start();

    void stop();

    long getElapsedTime();

    void reset();
}
