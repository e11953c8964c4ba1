package com.apptimize;

class CleanupTask extends UiTask {
    final EntryUploader outer;

    CleanupTask(EntryUploader entryUploader) {
        this.outer = entryUploader;
    }

    public void run() {
        EntryUploader._access$100(this.outer);
        EntryUploader._access$800(this.outer);
    }
}
