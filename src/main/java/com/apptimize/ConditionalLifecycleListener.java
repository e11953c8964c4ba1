/*
 * Wraps an ActivityListener so that lifecycle callbacks reach the delegate only while the SdkCache
 * condition is null or not enabled. After each forwarded call the condition is checked again, and
 * ApptimizeInitializer.initialize runs only if it is enabled at that point.
 */
package com.apptimize;

import android.app.Activity;

class ConditionalLifecycleListener implements ActivityListener {

    /**
     * May be null; null counts as not enabled, so every callback is forwarded and initialize is
     * never called.
     */
    private final SdkCache condition;
    private final ActivityListener delegate;

    public ConditionalLifecycleListener(SdkCache condition, ActivityListener delegate) {
        this.condition = condition;
        this.delegate = delegate;
    }

    @Override
    public void onAppForeground() {
        if (condition != null && condition.isEnabled()) {
            return;
        }
        delegate.onAppForeground();

        // Checked again because the condition can change while the delegate runs; initialize runs
        // only when it is enabled now.
        if (condition != null && condition.isEnabled()) {
            ApptimizeInitializer.initialize();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (condition != null && condition.isEnabled()) {
            return;
        }
        delegate.onActivityStarted(activity);

        if (condition != null && condition.isEnabled()) {
            ApptimizeInitializer.initialize();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (condition != null && condition.isEnabled()) {
            return;
        }
        delegate.onActivityPaused(activity);

        if (condition != null && condition.isEnabled()) {
            ApptimizeInitializer.initialize();
        }
    }

}
