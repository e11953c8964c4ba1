/*
 * Returns a double variable's value by pre-filling an AtomicReference with the default, running a
 * DoubleValueReadTask through TaskDispatcher.runNow, and reading whatever the reference holds
 * afterwards.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DoubleVariableProvider extends ParseConfig<Double> {
    final ApptimizeOptions options;
    final String varName;
    final double defaultValue;

    DoubleVariableProvider(double defaultValue, String varName, ApptimizeOptions apptimizeOptions) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = apptimizeOptions;
    }

    public Double fetchValue() {
        // Because the reference is pre-filled, the default comes back whenever the read task
        // leaves it untouched.
        AtomicReference atomicReference = new AtomicReference(Double.valueOf(this.defaultValue));
        TaskDispatcher.runNow(new DoubleValueReadTask(this, atomicReference));
        return (Double) atomicReference.get();
    }
}
