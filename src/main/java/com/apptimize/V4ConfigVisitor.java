package com.apptimize;

// Visitor over the v4 config tree (V4ExperimentConfig and its child nodes).
public interface V4ConfigVisitor {
    boolean visit(V4ExperimentConfig node);

    boolean visit(ScrollEventNode node);

    boolean visit(ActionNode node);

    boolean visit(gz node);

    boolean visit(mh node);

    boolean visit(e2 node);

    boolean visit(ExperimentNode node);

    boolean visit(KeyEventNode node);
}
