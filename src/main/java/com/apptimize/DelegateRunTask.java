package com.apptimize;

class DelegateRunTask extends ApptimizeRunnable {

    final DeferredAction owner;

    DelegateRunTask(DeferredAction owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.perform();
    }
}
