package com.apptimize;

// Adjusts MetaData before it is sent or stored, then runs the continuation.
interface Preprocessor {
    void preprocessForSend(MetaData metaData, ApptimizeRunnable next);

    void preprocessForStore(MetaData metaData, ApptimizeRunnable next);
}
