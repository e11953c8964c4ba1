package com.apptimize;

// Walks the whole tree, giving every node to the wrapped visitor.
public class gt extends pi {
    public gt(vb visitor) {
        super(visitor);
    }
}
