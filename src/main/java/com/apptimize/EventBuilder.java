package com.apptimize;

public abstract class EventBuilder<T extends EventBuilder<T>> extends cy<T, BareEvent> {
    public EventBuilder(BuilderContext kind) {
        super(kind);
    }

    @Override
    public BareEvent d() {
        return new BareEvent(this);
    }
}
