package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

// Boolean dynamic-variable (feature flag) getter; pl reads it on the dispatcher.
final class p extends ParseConfig<Boolean> {
    final String val$name;
    final ApptimizeOptions val$options;

    p(String name, ApptimizeOptions options) {
        this.val$name = name;
        this.val$options = options;
    }

    @Override
    public Boolean fetchValue() {
        AtomicBoolean result = new AtomicBoolean(false);
        TaskDispatcher.runNow(new pl(this, result));
        return result.get();
    }
}
