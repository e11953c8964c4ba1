/*
 * Concrete builder that fixes SelfTypedBase's type parameter to itself, with self() returning
 * this.
 */
package com.apptimize;

/** @see SelfTypedBase */
class PrimaryBuilder extends SelfTypedBase<PrimaryBuilder> {
    protected PrimaryBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    protected PrimaryBuilder self() {
        return this;
    }
}
