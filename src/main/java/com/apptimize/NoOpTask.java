/*
 * A runnable with an empty run body, so running it has no effect.
 */
package com.apptimize;

final class NoOpTask extends ApptimizeRunnable {
    @Override
    public void run() {
    }
}
