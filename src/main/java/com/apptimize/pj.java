package com.apptimize;

public abstract class pj implements vb {
    public abstract boolean a(is event);

    @Override
    public boolean a(cp event) {
        return a((is) event);
    }

    @Override
    public boolean a(dy event) {
        return a((is) event);
    }

    @Override
    public boolean a(b8 event) {
        return a((is) event);
    }

    @Override
    public boolean a(gz event) {
        return a((is) event);
    }

    @Override
    public boolean a(mh event) {
        return a((is) event);
    }

    @Override
    public boolean a(e2 event) {
        return a((is) event);
    }

    @Override
    public boolean a(g8 event) {
        return a((is) event);
    }

    @Override
    public boolean a(aa event) {
        return a((is) event);
    }
}
