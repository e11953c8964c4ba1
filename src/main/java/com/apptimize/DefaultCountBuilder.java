/*
 * Concrete CountBuilder whose self() returns this, which closes the generic self-type for chained
 * calls.
 */
package com.apptimize;

class DefaultCountBuilder extends CountBuilder<DefaultCountBuilder> {
    DefaultCountBuilder(BuilderContext kind) {
        super(kind);
    }

    @Override
    protected DefaultCountBuilder self() {
        return this;
    }
}
