/*
 * A plain SQLiteOpenHelper with no cursor factory. Its create and upgrade callbacks do nothing, so
 * opening the database neither creates tables nor migrates when the version number changes. worker
 * holds the class's simple name.
 */
package com.apptimize;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// The SDK's SQLite database; StateSyncTask opens it under the worker tag.
class SyncScheduler extends SQLiteOpenHelper {
    static final String worker = SyncScheduler.class.getSimpleName();

    volatile boolean openingDatabase;

    SyncScheduler(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
