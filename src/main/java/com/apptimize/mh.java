package com.apptimize;

// Kind of v4 config node that the visitor V4ConfigVisitor distinguishes.
public interface mh extends V4ConfigNode {
}
