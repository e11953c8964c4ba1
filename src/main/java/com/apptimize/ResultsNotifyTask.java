/*
 * Tells each ResultsListener of the owning update's manager that results changed, passing
 * getCurrentResults and the new ExperimentState. getCurrentResults is called once per listener,
 * and a nonzero SerializableEvent.flag stops the loop after the first listener.
 */
package com.apptimize;

import java.util.Iterator;

class ResultsNotifyTask extends UiTask {
    final ResultsUpdateTask outer;

    ResultsNotifyTask(ResultsUpdateTask resultsUpdateTask) {
        this.outer = resultsUpdateTask;
    }

    public void run() {
        int skip = SerializableEvent.flag;
        for (Iterator iterator = this.outer.outer.resultsListeners.iterator(); iterator.hasNext();) {
            ResultsListener listener = (ResultsListener) iterator.next();
            listener.onResultsChanged(this.outer.outer.getCurrentResults(), this.outer.newResultsV3);
            if (skip != 0) {
                break;
            }
        }
    }
}
