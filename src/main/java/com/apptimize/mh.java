package com.apptimize;

// Kind of v4 config node that the visitor vb distinguishes.
public interface mh extends V4ConfigNode {
}
