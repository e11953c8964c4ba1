package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.Date;

// Files the native side writes at the paths SdkCache hands it; each is read once and then removed.
final class CacheFiles {
    static File getDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "apptimize-timed");
        dir.mkdirs();
        return dir;
    }

    static File getFile(Context context, String name) {
        return new File(getDirectory(context), name);
    }

    static TimedValue loadTimedValue(Context context, SessionContext session, String name) {
        File file = getFile(context, name);
        if (!file.isFile()) {
            return null;
        }
        TimedValue result = new TimedValue(new Date(file.lastModified()), TextFileReader.readTrimmed(file));
        if (!file.delete()) {
            session.getErrorReporter().report(ErrorCodes.STORAGE_FAILURE, file.getPath());
        }
        return result;
    }
}
