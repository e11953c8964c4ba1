/*
 * Concrete builder whose self() returns itself, so inherited chained calls keep the
 * AltSecondaryBuilder type.
 */
package com.apptimize;

class AltSecondaryBuilder  extends SelfTypedBaseAlt<AltSecondaryBuilder> {

    protected AltSecondaryBuilder(BuilderContext kind) {
        super(kind);
    }

    @Override
    protected AltSecondaryBuilder self() {
        return this;
    }
}
