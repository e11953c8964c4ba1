package com.apptimize;

// Kind of v4 config node that the visitor V4ConfigVisitor distinguishes.
public interface e2 extends V4ConfigNode {
}
