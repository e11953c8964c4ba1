/*
 * Waits up to one second on a CountDownLatch after the worker-thread check, then clears the
 * uploader's shared latch slot.
 */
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
            EntryUploader.checkWorkerThread(this.outer);
            this.latch.await(1, TimeUnit.SECONDS);
            // compareAndSet clears the slot only if it still holds this latch, so a newer latch
            // set meanwhile is kept. A timed-out wait still reaches this step.
            EntryUploader.getLatch(this.outer).compareAndSet(this.latch, null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
