/*
 * Gets a flag's boolean value by running a FeatureFlagLookupTask through TaskDispatcher.runNow and
 * then reading what that task left in a shared AtomicBoolean.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

// Boolean dynamic-variable (feature flag) getter; FeatureFlagLookupTask reads it on the dispatcher.
final class FeatureFlagFetchTask extends ParseConfig<Boolean> {
    final String varName;
    final ApptimizeOptions options;

    FeatureFlagFetchTask(String name, ApptimizeOptions options) {
        this.varName = name;
        this.options = options;
    }

    @Override
    public Boolean fetchValue() {
        // The flag starts as false, so the result is false whenever the lookup has not set a
        // value, for example when the variable reads as null.
        AtomicBoolean result = new AtomicBoolean(false);
        TaskDispatcher.runNow(new FeatureFlagLookupTask(this, result));
        return result.get();
    }
}
