/*
 * Builds an ApptimizeVar<Double> from the provider's name and default value. It reads the value
 * with the provider's options and stores the result in the shared AtomicReference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class DoubleValueReadTask extends UiTask {
    final DoubleVariableProvider outer;
    final AtomicReference result;

    DoubleValueReadTask(DoubleVariableProvider outer, AtomicReference result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public void run() {
        result.set(new ApptimizeVar<Double>(outer.varName, "", null, outer.defaultValue).value(outer.options));
    }
}
