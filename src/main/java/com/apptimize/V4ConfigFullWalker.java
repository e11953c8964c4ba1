package com.apptimize;

// Walks the whole tree, giving every node to the wrapped visitor.
public class V4ConfigFullWalker extends V4ConfigWalker {
    public V4ConfigFullWalker(V4ConfigVisitor visitor) {
        super(visitor);
    }
}
