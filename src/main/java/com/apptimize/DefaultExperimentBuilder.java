/*
 * Concrete ExperimentBuilder whose self() returns this, so chained builder calls return this exact
 * type.
 */
package com.apptimize;

class DefaultExperimentBuilder extends ExperimentBuilder<DefaultExperimentBuilder> {
    DefaultExperimentBuilder(BuilderContext kind) {
        super(kind);
    }

    @Override
    protected DefaultExperimentBuilder self() {
        return this;
    }
}
