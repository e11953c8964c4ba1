package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Registers the provider's variable so the dashboard session sees it, and hands it back.
class FetchVariableTask extends UiTask {
    final VariableProvider outer;
    final AtomicReference<ApptimizeVar> result;

    FetchVariableTask(VariableProvider outer, AtomicReference<ApptimizeVar> result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public void run() {
        VariableRegistry.register(outer.apptimizeVar);
        result.set(outer.apptimizeVar);
    }
}
