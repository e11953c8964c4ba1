package com.apptimize;

import java.util.List;

// Node of the v4 config tree: accepts a visitor and lists its children.
public interface is {
    boolean a(vb visitor);

    List<is> d();
}
