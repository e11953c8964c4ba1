/*
 * Abstract builder whose createConfig builds a BareEvent from the builder itself.
 */
package com.apptimize;

public abstract class EventBuilder<T extends EventBuilder<T>> extends BaseBuilder<T, BareEvent> {
    public EventBuilder(BuilderContext kind) {
        super(kind);
    }

    @Override
    public BareEvent createConfig() {
        return new BareEvent(this);
    }
}
