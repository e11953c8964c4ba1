package com.apptimize;

class DefaultLabelBuilder extends LabelBuilder<DefaultLabelBuilder> {
    DefaultLabelBuilder(BuilderContext kind) {
        super(kind);
    }

    @Override
    protected DefaultLabelBuilder f() {
        return this;
    }
}
