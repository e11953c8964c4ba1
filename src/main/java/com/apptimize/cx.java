package com.apptimize;

class cx  extends SelfTypedBaseAlt<cx> {

    protected cx(BuilderContext impl) {
        super(impl);
    }

    @Override
    protected cx f() {
        return this;
    }
}
