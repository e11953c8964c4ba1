package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class LatchWaitTask extends UiTask {
    final CountDownLatch latch;
    final EntryUploader outer;

    LatchWaitTask(EntryUploader entryUploader, CountDownLatch countDownLatch) {
        this.outer = entryUploader;
        this.latch = countDownLatch;
    }

    public void run() {
        try {
            EntryUploader._access$100(this.outer);
            this.latch.await(1, TimeUnit.SECONDS);
            EntryUploader._access$200(this.outer).compareAndSet(this.latch, null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
