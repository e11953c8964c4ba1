package com.apptimize;

// Persists the metrics state of an ExperimentStateManager and restores its snapshots on load.
final class SnapshotLoader extends StateLoader {
    SnapshotLoader(ExperimentStateManager manager, SessionContext context) {
        super(manager, context, "metrics_snapshots");
    }

    @Override
    void restore(ExperimentState restored) {
        manager.restore(null, restored.getSnapshots());
    }
}
