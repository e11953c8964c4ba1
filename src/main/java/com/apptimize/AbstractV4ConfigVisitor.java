/*
 * Base visitor that routes every typed visit overload into the single abstract visitNode. A
 * subclass can then handle all V4 config node kinds in one method. Each overload returns whatever
 * visitNode returns.
 */
package com.apptimize;

public abstract class AbstractV4ConfigVisitor implements V4ConfigVisitor {
    /**
     * The boolean result is passed straight back to the node's accept call.
     */
    public abstract boolean visitNode(V4ConfigNode node);

    @Override
    public boolean visit(V4ExperimentConfig node) {
        return visitNode(node);
    }

    @Override
    public boolean visit(ScrollEventNode node) {
        return visitNode(node);
    }

    @Override
    public boolean visit(ActionNode node) {
        return visitNode(node);
    }

    @Override
    public boolean visit(gz node) {
        return visitNode(node);
    }

    @Override
    public boolean visit(mh node) {
        return visitNode(node);
    }

    @Override
    public boolean visit(e2 node) {
        return visitNode(node);
    }

    @Override
    public boolean visit(ExperimentNode node) {
        return visitNode(node);
    }

    @Override
    public boolean visit(KeyEventNode node) {
        return visitNode(node);
    }
}
