package com.apptimize;

// Visitor wrapper: gives each node to the wrapped visitor, then walks on through the helper a.
public abstract class p7 extends pj {
    private final vb b;
    p6 a;

    p7(vb visitor, AccessTag tag) {
        this.b = visitor;
    }

    @Override
    public boolean a(is node) {
        return node.a(b) && a.a(node);
    }
}
