/*
 * Sends metadata through a chain of preprocessors for sending. The head of the list runs first,
 * and the rest follows through a continuation from Preprocessors.continueSend. When the list is
 * null, the completion callback runs.
 */
package com.apptimize;

final class PreprocessAndSendTask extends ApptimizeRunnable {
    final PreprocessorList preprocessors;
    final ApptimizeRunnable completionCallback;
    final MetaData metaData;

    PreprocessAndSendTask(PreprocessorList preprocessors, ApptimizeRunnable completionCallback, MetaData metaData) {
        this.preprocessors = preprocessors;
        this.completionCallback = completionCallback;
        this.metaData = metaData;
    }

    @Override
    public void run() {
        // With no preprocessors left, the completion callback runs. In mode zero the task returns
        // here.
        if (preprocessors == null) {
            completionCallback.run();
            if (RuntimeFlags.mode == 0) return;
        }
        Preprocessor preprocessAdaptor = preprocessors.first();
        // The head preprocessor gets a continuation built from the remaining list, which moves the
        // chain on one step each time.
        preprocessAdaptor.preprocessForSend(this.metaData, Preprocessors.continueSend(this.metaData, this.preprocessors.rest(), this.completionCallback));
    }
}
