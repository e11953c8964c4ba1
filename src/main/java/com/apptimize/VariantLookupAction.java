package com.apptimize;

// Forces the variant with the task's id on the running SDK.
class VariantLookupAction extends UiTask {
    final VariantLookupTask outer;

    VariantLookupAction(VariantLookupTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (Apptimize.listenerHub != null) {
            Apptimize.listenerHub.getDataStore().addForcedId(outer.variantId);
        }
    }
}
