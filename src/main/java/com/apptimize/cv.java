package com.apptimize;

public class cv extends c4<cv> {
    protected cv(vk impl) {
        super(impl);
    }

    @Override
    public cv f() {
        return this;
    }
}
