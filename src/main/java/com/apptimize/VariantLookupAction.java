/*
 * Runs only while Apptimize.listenerHub is set. It reads the data store's current config and, when
 * the payload is a ClickEvent, passes each test reached through the matcher's outer object to
 * VariantMatcher.matches until one returns true. The answer comes back through an AtomicReference
 * shared with the matcher. A filled reference adds the variant id to the forced ids, and an empty
 * one logs the id as an error.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Forces the variant with the task's id on the running SDK, when a test of the metadata has it.
class VariantLookupAction extends UiTask {
    final VariantLookupTask outer;

    VariantLookupAction(VariantLookupTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (Apptimize.listenerHub != null) {
            ConfigState state = Apptimize.listenerHub.getDataStore().getConfig();
            AtomicReference<LifecycleEvent> found = new AtomicReference<LifecycleEvent>();
            if (state != null && state.getPayload() instanceof ClickEvent) {
                VariantMatcher matcher = new VariantMatcher((ClickEvent) state.getPayload(), outer.variantId, found);
                for (LifecycleEvent test : matcher.outer.getTests()) {
                    if (matcher.matches(test)) {
                        break;
                    }
                }
            }
            // Also null when the config is missing or its payload is not a ClickEvent, since the
            // loop never runs then.
            if (found.get() == null) {
                ApptimizeLogger.errorTagged(Apptimize.logTag, "" + outer.variantId);
            } else {
                Apptimize.listenerHub.getDataStore().addForcedId(outer.variantId);
            }
        }
    }
}
