package com.apptimize;

// A root of the editor's view tree bound to an activity window.
class ViewBinding {
    private final lx root;

    ViewBinding(lx root) {
        this.root = root;
    }

    void rebindStore(MatchCandidateSet candidates) {
        root.h();
    }
}
