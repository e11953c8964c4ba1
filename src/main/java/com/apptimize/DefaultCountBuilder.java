package com.apptimize;

class DefaultCountBuilder extends cr<DefaultCountBuilder> {
    DefaultCountBuilder(BuilderContext kind) {
        super(kind);
    }

    @Override
    protected DefaultCountBuilder f() {
        return this;
    }
}
