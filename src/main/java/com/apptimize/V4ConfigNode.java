package com.apptimize;

import java.util.List;

// Node of the v4 config tree: accepts a visitor and lists its children.
public interface V4ConfigNode {
    boolean accept(V4ConfigVisitor visitor);

    List<V4ConfigNode> getChildren();
}
