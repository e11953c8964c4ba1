package com.apptimize;

public class cv extends EventBuilder<cv> {
    protected cv(BuilderContext impl) {
        super(impl);
    }

    @Override
    public cv f() {
        return this;
    }
}
