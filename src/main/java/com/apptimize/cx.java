package com.apptimize;

class cx  extends cl<cx> {

    protected cx(vk impl) {
        super(impl);
    }

    @Override
    protected cx f() {
        return this;
    }
}
