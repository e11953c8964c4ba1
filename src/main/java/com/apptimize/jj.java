package com.apptimize;

// Owner of a binding change callback: bindings, UI helper and the node to refresh.
class jj {
    final m9 m = new m9();
    final ko l = new ko();
    final lx k;

    jj(lx k) {
        this.k = k;
    }
}
