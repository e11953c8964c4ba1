package com.apptimize;

/** @see cw */
class PrimaryBuilder extends cw<PrimaryBuilder> {
    protected PrimaryBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    protected PrimaryBuilder f() {
        return this;
    }
}
