/*
 * Builds a thread policy that permits unbuffered I/O; callers must make sure the running platform
 * has permitUnbufferedIo.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.os.StrictMode;

class StrictModePolicies {

    @SuppressLint("NewApi")
    public static StrictMode.ThreadPolicy permitUnbufferedIo() {
        return new StrictMode.ThreadPolicy.Builder()
                .permitUnbufferedIo()
                .build();
    }
}
