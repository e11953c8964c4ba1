/*
 * Event filter that accepts an event whose variant id equals the given id and hands that event to
 * the caller through the shared reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class VariantMatcher extends EventFilter {
    final ClickEvent outer;
    final long variantId;
    final AtomicReference found;

    VariantMatcher(ClickEvent outer, long variantId, AtomicReference found) {
        this.variantId = variantId;
        this.found = found;
        this.outer = outer;
    }

    @Override
    public boolean matches(LifecycleEvent event) {
        // The event is stored before returning true; a non-match leaves the reference unchanged.
        if (event.getVariantId() == variantId) {
            found.set(event);
            return true;
        }
        return false;
    }
}
