/*
 * Builds the continuation task that applies the remaining preprocessors and then runs done; one
 * method serves the send path and the other the store path.
 */
package com.apptimize;

final class Preprocessors {
    static ApptimizeRunnable continueSend(MetaData metaData, PreprocessorList rest, ApptimizeRunnable done) {
        return new PreprocessAndSendTask(rest, done, metaData);
    }

    static ApptimizeRunnable continueStore(MetaData metaData, PreprocessorList rest, ApptimizeRunnable done) {
        return new PreprocessAndStoreTask(rest, done, metaData);
    }
}
