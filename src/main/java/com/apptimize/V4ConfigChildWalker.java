package com.apptimize;

// Walks a node's children with the owning traversal, stopping when a visit returns false.
final class V4ConfigChildWalker {
    private final V4ConfigWalker owner;

    V4ConfigChildWalker(V4ConfigWalker owner) {
        this.owner = owner;
    }

    boolean walkChildren(V4ConfigNode node) {
        for (V4ConfigNode child : node.getChildren()) {
            if (!child.accept(owner)) {
                return false;
            }
        }
        return true;
    }
}
