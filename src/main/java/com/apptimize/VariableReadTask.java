/*
 * Builds an ApptimizeVar from the outer variable's name and default, reads its value with the
 * outer options, and stores it in the shared AtomicReference for whoever holds that reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class VariableReadTask extends UiTask {
    final StringVariable outer;
    final AtomicReference result;

    VariableReadTask(StringVariable outer, AtomicReference result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public void run() {
        result.set(new ApptimizeVar<String>(outer.varName, "", null, outer.defaultValue).value(outer.options));
    }
}
