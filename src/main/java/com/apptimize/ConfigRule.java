package com.apptimize;

import java.util.ArrayList;
import java.util.List;

// Rule that wraps a child visitor and forwards every node to it; subclasses narrow what reaches the child.
abstract class ConfigRule implements EventVisitor {
    final List<ResultListener> listeners = new ArrayList<>();
    private final EventVisitor child;

    ConfigRule(EventVisitor child) {
        this.child = child;
    }

    public boolean evaluateMatch(TouchEvent entry) {
        return child instanceof ConfigRule && ((ConfigRule) child).evaluateMatch(entry);
    }

    public boolean acceptsEntry(ScrollEvent entry) {
        return child instanceof ConfigRule && ((ConfigRule) child).acceptsEntry(entry);
    }

    public boolean acceptsConfig(ExperimentConfig config) {
        return child.visit(config);
    }

    @Override
    public boolean visit(ExperimentConfig config) {
        return acceptsConfig(config);
    }
}
