package com.apptimize;

// Visitor wrapper: gives each node to the wrapped visitor, then walks on through its childWalker.
public abstract class AbstractV4ConfigWalker extends AbstractV4ConfigVisitor {
    private final V4ConfigVisitor visitor;
    V4ConfigChildWalker childWalker;

    AbstractV4ConfigWalker(V4ConfigVisitor visitor, AccessTag tag) {
        this.visitor = visitor;
    }

    @Override
    public boolean visitNode(V4ConfigNode node) {
        return node.accept(visitor) && childWalker.walkChildren(node);
    }
}
