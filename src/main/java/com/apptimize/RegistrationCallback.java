package com.apptimize;

// Lets a registry trigger an upload of the collected data.
class RegistrationCallback implements Runnable {
    final TestManager outer;

    RegistrationCallback(TestManager outer) {
        this.outer = outer;
    }

    public void run() {
        outer.uploadData();
    }
}
