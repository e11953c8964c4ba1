/*
 * Reads an integer variable through ApptimizeVar with the fetch task's default, and stores any
 * non-null result into the shared AtomicInteger.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

class IntVariableLookupTask extends UiTask {
    final IntVariableFetchTask outer;
    final AtomicInteger result;

    IntVariableLookupTask(IntVariableFetchTask outer, AtomicInteger result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public void run() {
        Integer value = new ApptimizeVar<Integer>(outer.varName, "", null, outer.defaultValue).value(outer.options);
        // A null value leaves the AtomicInteger holding whatever it held before.
        if (value != null) {
            result.set(value);
        }
    }
}
