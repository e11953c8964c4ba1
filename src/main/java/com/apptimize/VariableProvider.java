/*
 * Provides an ApptimizeVar by running a FetchVariableTask through TaskDispatcher.runNow and
 * returning whatever that task stored in a shared AtomicReference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class VariableProvider extends ParseConfig {
    final ApptimizeVar apptimizeVar;

    VariableProvider(ApptimizeVar apptimizeVar) {
        this.apptimizeVar = apptimizeVar;
    }

    @Override
    public ApptimizeVar fetchValue() {
        final AtomicReference<ApptimizeVar> reference = new AtomicReference<ApptimizeVar>();
        TaskDispatcher.runNow(new FetchVariableTask(this, reference));
        // Returns null if the task has not set the reference by this point.
        return reference.get();
    }
}
