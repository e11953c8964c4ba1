/*
 * EventBuilder that adds no fields; self() returns this so chained setters keep this concrete
 * type.
 */
package com.apptimize;

public class BareEventBuilder extends EventBuilder<BareEventBuilder> {
    protected BareEventBuilder(BuilderContext kind) {
        super(kind);
    }

    @Override
    public BareEventBuilder self() {
        return this;
    }
}
