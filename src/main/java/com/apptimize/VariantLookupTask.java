/*
 * Holds a variant id and, when run, passes itself to a VariantLookupAction through
 * TaskDispatcher.runNow.
 */
package com.apptimize;

final class VariantLookupTask extends UiTask {
    final Long variantId;

    VariantLookupTask(Long variantId) {
        this.variantId = variantId;
    }

    public void run() {
        TaskDispatcher.runNow(new VariantLookupAction(this));
    }
}
