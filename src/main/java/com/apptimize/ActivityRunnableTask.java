/*
 * Activity callback that ignores the activity it gets and runs a wrapped runnable, logging the
 * start and finish of the run when a trace logger is active.
 */
package com.apptimize;

import android.app.Activity;

class ActivityRunnableTask extends ActivityCallback {

        final Dispatcher dispatcher;
        final ApptimizeRunnable runnable;

        ActivityRunnableTask(Dispatcher dispatcher, ApptimizeRunnable runnable) {
            this.dispatcher = dispatcher;
            this.runnable = runnable;
        }

        @Override
        public void run(Activity activity) {
            // The finish call sits in finally so the trace entry is closed even when the runnable
            // throws; the current logger is read again there.
            try {
                if (TraceLogger.current != null) {
                    TraceLogger.current.logStart(runnable);
                }
                runnable.run();
            }
            finally
            {
                if (TraceLogger.current != null) {
                    TraceLogger.current.finish();
                }
            }
        }

}
