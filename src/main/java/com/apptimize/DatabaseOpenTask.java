/*
 * Opens the writable database of the object behind the StateSyncTask, with openingDatabase set to
 * true for the length of the getWritableDatabase call.
 */
package com.apptimize;

class DatabaseOpenTask extends UiTask {
    final StateSyncTask outer;

    DatabaseOpenTask(StateSyncTask stateSyncTask) {
        this.outer = stateSyncTask;
    }

    public void run() {
        this.outer.outer.openingDatabase = true;
        this.outer.outer.getWritableDatabase();
        this.outer.outer.openingDatabase = false;
    }
}
