/*
 * Keeps a TestManager reference; running it does nothing, as run is empty.
 */
package com.apptimize;

class PlaceholderTask extends ApptimizeRunnable {

    final TestManager manager;

    PlaceholderTask(TestManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
    }

}
