package com.apptimize;

final class VariantLookupTask extends UiTask {
    final Long variantId;

    VariantLookupTask(Long l) {
        this.variantId = l;
    }

    public void run() {
        TaskDispatcher.runNow(new VariantLookupAction(this));
    }
}
