package com.apptimize;

class DelegateRunTask extends ApptimizeRunnable {

    final PersistenceManager owner;

    DelegateRunTask(PersistenceManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.saveAll();
    }
}
