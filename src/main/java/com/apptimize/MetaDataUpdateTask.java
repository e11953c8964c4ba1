/*
 * Applies a new metadata snapshot from MetaDataManager unless the stored one is newer and owned by
 * the current user. It then runs an optional completion callback.
 */
package com.apptimize;

import java.util.Set;

class MetaDataUpdateTask extends UiTask {
    final int sequenceNumber;
    final MetaDataManager outer;
    final MetaMetaData newMetaMetaData;
    final ClickEvent newMetaData;
    final ExperimentState previousResultsV3;
    final Set variantsForced;
    final EvaluationContext filterState;
    final UiTask completionCallback;

    MetaDataUpdateTask(MetaDataManager metaDataManager, int sequenceNumber, MetaMetaData metaMetaData, ClickEvent clickEvent, ExperimentState resultsV3, Set set, EvaluationContext evaluationContext, UiTask uiTask) {
        this.outer = metaDataManager;
        this.sequenceNumber = sequenceNumber;
        this.newMetaMetaData = metaMetaData;
        this.newMetaData = clickEvent;
        this.previousResultsV3 = resultsV3;
        this.variantsForced = set;
        this.filterState = evaluationContext;
        this.completionCallback = uiTask;
    }

    public void run() {
        MetaMetaData currentMetaMetaData = this.outer.getMetaMetaData();
        // The update is applied when no metadata is stored, when the stored sequence number is at
        // most this one, when there is no owner, or when the owner differs from
        // ExceptionFormatter.getUserId(). For example, stored 7 against new 5 with the same owner
        // is skipped, while stored 5 against new 5 is applied.
        if (currentMetaMetaData == null || currentMetaMetaData.getSequenceInfo().getSequenceNumber() <= this.sequenceNumber || currentMetaMetaData.getOwnerId() == null || !ExceptionFormatter.getUserId().equals(currentMetaMetaData.getOwnerId())) {
            this.outer.metaMetaDataStore.set(this.newMetaMetaData);
            // The filter state is narrowed to this sequence number before adoption.
            MetaDataManager.adoptMetaData(this.outer, this.newMetaData, this.previousResultsV3, this.newMetaMetaData, this.variantsForced, this.filterState.forSequence(this.sequenceNumber));
            if (this.completionCallback != null) {
                this.completionCallback.run();
            }
        }
    }
}
