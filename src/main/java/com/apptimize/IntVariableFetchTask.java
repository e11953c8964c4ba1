/*
 * Looks up an integer variable and falls back to a default value.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

final class IntVariableFetchTask extends ParseConfig<Integer> {
    IntVariableFetchTask(final int defaultValue, final String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    final int defaultValue;
    final String varName;
    final ApptimizeOptions options;

    @Override
    public Integer fetchValue() {
        // The holder starts at the default. The value is read right after runNow returns, so the
        // default is returned unless the lookup has written to the holder by then.
        final AtomicInteger result = new AtomicInteger(defaultValue);
        TaskDispatcher.runNow(new IntVariableLookupTask(this, result));
        return result.get();
    }
}
