package com.apptimize;

class DefaultRulesBuilder extends cz<DefaultRulesBuilder> {
    DefaultRulesBuilder(BuilderContext kind) {
        super(kind);
    }

    @Override
    protected DefaultRulesBuilder f() {
        return this;
    }
}
