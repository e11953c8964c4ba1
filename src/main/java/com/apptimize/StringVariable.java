/*
 * Reads a string variable synchronously. fetchValue seeds an AtomicReference with the default,
 * runs a VariableReadTask on it at once, and returns whatever the reference holds afterwards. The
 * default comes back if that task does not set it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariable extends ParseConfig<String> {
    final String defaultValue;
    final ApptimizeOptions options;
    final String varName;

    @Override
    public String fetchValue() {
        AtomicReference atomicReference = new AtomicReference(this.defaultValue);
        TaskDispatcher.runNow(new VariableReadTask(this, atomicReference));
        return (String) atomicReference.get();
    }

    StringVariable(String defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }
}
