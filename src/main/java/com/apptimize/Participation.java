package com.apptimize;

// One test participation as recorded in the event queue.
class Participation {
    final long testId;
    final long version;
    final long variantId;

    Participation(long testId, long version, long variantId) {
        this.testId = testId;
        this.version = version;
        this.variantId = variantId;
    }
}
