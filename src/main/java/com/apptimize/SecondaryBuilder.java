/*
 * Concrete builder that fixes SelfTypedBaseAlt's type parameter to itself, with self() returning
 * this.
 */
package com.apptimize;

/** @see SelfTypedBaseAlt */
class SecondaryBuilder extends SelfTypedBaseAlt<SecondaryBuilder> {
    protected SecondaryBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    protected SecondaryBuilder self() {
        return this;
    }
}
