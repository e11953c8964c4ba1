package com.apptimize;

import android.annotation.SuppressLint;
import android.os.StrictMode;

class vs {

    @SuppressLint("NewApi")
    public static StrictMode.ThreadPolicy a() {
        return new StrictMode.ThreadPolicy.Builder()
                .permitUnbufferedIo()
                .build();
    }
}
