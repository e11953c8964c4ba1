/*
 * Concrete LabelBuilder whose self() returns this, which closes the generic self-type for chained
 * calls.
 */
package com.apptimize;

class DefaultLabelBuilder extends LabelBuilder<DefaultLabelBuilder> {
    DefaultLabelBuilder(BuilderContext kind) {
        super(kind);
    }

    @Override
    protected DefaultLabelBuilder self() {
        return this;
    }
}
