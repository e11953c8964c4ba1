package com.apptimize;

// Kind of v4 config node that the visitor vb distinguishes.
public interface e2 extends V4ConfigNode {
}
