package com.apptimize;

// Walks a node's children with the owning traversal, stopping when a visit returns false.
final class p6 {
    private final pi owner;

    p6(pi owner) {
        this.owner = owner;
    }

    boolean a(is node) {
        for (is child : node.d()) {
            if (!child.a(owner)) {
                return false;
            }
        }
        return true;
    }
}
