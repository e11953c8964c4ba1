/*
 * Concrete RulesBuilder whose self() returns this, which closes the generic self-type for chained
 * calls.
 */
package com.apptimize;

class DefaultRulesBuilder extends RulesBuilder<DefaultRulesBuilder> {
    DefaultRulesBuilder(BuilderContext kind) {
        super(kind);
    }

    @Override
    protected DefaultRulesBuilder self() {
        return this;
    }
}
