/*
 * On behalf of an EntryUploader, it first runs checkWorkerThread and then dropPostedEntries.
 */
package com.apptimize;

class CleanupTask extends UiTask {
    final EntryUploader outer;

    CleanupTask(EntryUploader entryUploader) {
        this.outer = entryUploader;
    }

    public void run() {
        EntryUploader.checkWorkerThread(this.outer);
        EntryUploader.dropPostedEntries(this.outer);
    }
}
