package com.apptimize;

// Kind of v4 config node that the visitor V4ConfigVisitor distinguishes.
public interface gz extends V4ConfigNode {
}
